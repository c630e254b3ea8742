/*
 * Dialog announcing earned task rewards. onCreate inflates the layout and fills in localized
 * congratulation and button texts. It sets the message to the localized earn-rewards text followed
 * by the string given at construction, such as " 20 gold" built by TaskShowMsg. The button or the
 * close image dismisses it.
 */
package com.peldera.stgm.task.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldera.stgm.R;
import com.peldera.stgm.task.manager.TaskLanguageManager;

/**
 * 类说明：任务积分奖励弹窗
 */

class TaskRewardsMsgDialog extends Dialog implements View.OnClickListener {

    private TextView tvRewardsMsg;
    /**
     * Suffix fixed at construction and appended to the localized prefix when the dialog is
     * created.
     */
    private String mMsg;

    public TaskRewardsMsgDialog(Context context, int themeResId, String msg) {
        super(context, themeResId);
        mMsg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peldera_rewardsmsg_dialog);
        // Outside taps are ignored; the button, the close image or the back key still close it.
        setCanceledOnTouchOutside(false);

        initView();
        showRewardsMsg();
    }

    private void initView() {
        TextView mButton = (TextView) findViewById(R.id.peldera_tvButton);
        TextView mCongratulations = (TextView) findViewById(R.id.peldera_tv_congratulations);
        ImageView mClose = (ImageView) findViewById(R.id.peldera_ivClose);
        tvRewardsMsg = (TextView) findViewById(R.id.peldera_tv_rewards_msg);

        if (mCongratulations != null) {
            mCongratulations.setText(TaskLanguageManager.getInstance().matchCongratulationLang());
        }

        if (mButton != null) {
            mButton.setText(TaskLanguageManager.getInstance().matchGotItLang());
            mButton.setOnClickListener(this);
        }

        mClose.setOnClickListener(this);
    }

    /**
     * 显示奖励信息
     */
    private void showRewardsMsg() {

        if (tvRewardsMsg != null) {
            String rewardsMen = TaskLanguageManager.getInstance().matchEarnRewardsLang() + mMsg;
            tvRewardsMsg.setText(rewardsMen);
        }
    }

    /**
     * The button and the close image act the same: dismiss and drop the message view reference.
     */
    @Override
    public void onClick(View v) {

        if (v != null) {
            int vId = v.getId();
            if (vId == R.id.peldera_tvButton) {

                dismiss();

                if (tvRewardsMsg != null) {
                    tvRewardsMsg = null;
                }

            } else if (vId == R.id.peldera_ivClose) {
                dismiss();

                if (tvRewardsMsg != null) {
                    tvRewardsMsg = null;
                }
            }
        }
    }

}
