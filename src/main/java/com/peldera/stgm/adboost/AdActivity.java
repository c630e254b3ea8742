/*
 * Shows one self-promoted ad screen, chosen by the launching intent's extras, and reports what
 * happens to it back to the adapter that started it. onCreate picks one of four screens: a
 * more-games page or an icon page built from a downloaded HTML template through showPage, an exit
 * dialog, or a native interstitial layout. When a native layout has a media view, bind fills it
 * from data. The campaign in data and the adType string are shared state that click, event and
 * send read later. Outcomes go out as ACTION_AD_EVENT broadcasts keyed by unique_id, and the data
 * agent also gets show and click events.
 */
package com.peldera.stgm.adboost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldera.stgm.R;
import com.peldera.stgm.adboost.model.AdConfig;
import com.peldera.stgm.adboost.model.ConditionStyle;
import com.peldera.stgm.adboost.model.DataAdapter;
import com.peldera.stgm.adboost.model.SelfAdData;
import com.peldera.stgm.adboost.model.SelfImageInfo;
import com.peldera.stgm.adboost.utils.ActionUtils;
import com.peldera.stgm.adboost.utils.EventUtils;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.ImgLoader;

import java.io.File;
import java.util.List;
import java.util.Scanner;

/**
 * 自有广告页。view_type 1：插屏（page "exit" 时为退出框，show_ad 时带广告；icon_show 时为模板里的图标页，活动为 icon_data）；
 * view_type 4：模板里的更多游戏。展示、点击、关闭（退出框：退出、不退出）按 unique_id 广播回适配器的接收器
 */
public class AdActivity extends Activity {
    /**
     * Broadcast action the adapters listen for; the extras are unique_id and event (show, click,
     * close, exit, no or error).
     */
    public static final String ACTION_AD_EVENT = "com.peldera.stgm.adboost.action.AD_EVENT";
    /**
     * Ties each broadcast to its caller; when the intent has no unique_id, send broadcasts
     * nothing.
     */
    private String uniqueId;
    private String page;
    /**
     * Becomes "more" or "icon" for those pages, and is passed to ActionUtils and EventUtils so
     * clicks and events are filed under the right ad type.
     */
    private String adType = "interstitial";
    private SelfAdData data;
    /**
     * Only set for the more-games page, where a template click selects the campaign at the clicked
     * index.
     */
    private List<SelfAdData> more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        uniqueId = intent.getStringExtra("unique_id");
        page = intent.getStringExtra("page");
        try {
            // View type 4 wins over every other extra; a missing view_type counts as 1.
            if (intent.getIntExtra("view_type", 1) == 4) {
                adType = "more";
                more = DataAdapter.getSelfAdData("more");
                StringBuilder apps = new StringBuilder();
                for (int i = 0; i < more.size(); i++) {
                    // Each item links to adboost:<index>, an index into more, so
                    // shouldOverrideUrlLoading can map a tap back to its campaign; titles are
                    // HTML-encoded before they are inserted.
                    apps.append("<li><a href=\"adboost:").append(i).append("\"><img src=\"").append(more.get(i).iconurl)
                            .append("\">").append(TextUtils.htmlEncode(more.get(i).title)).append("</a></li>");
                }
                showPage("index.htm", "{apps}", apps.toString());
            } else if (intent.getBooleanExtra("icon_show", false)) {
                adType = "icon";
                data = (SelfAdData) intent.getSerializableExtra("icon_data");
                // The icon page uses a random large ("l") image when the campaign has one, and
                // otherwise its icon URL.
                SelfImageInfo image = data.getRandomImageByType("l");
                showPage("icon.htm", "{title}", TextUtils.htmlEncode(data.title), "{sdesc}", TextUtils.htmlEncode(data.sdesc),
                        "{image}", image == null ? data.iconurl : Constant.getUrlResource(Constant.currentDomain, image.imgurl));
            } else if ("exit".equals(page)) {
                setContentView(R.layout.peldera_exit);
                findViewById(R.id.peldera_exitYes).setOnClickListener(close("exit"));
                findViewById(R.id.peldera_exitNo).setOnClickListener(close("no"));
                // Without show_ad the ad area is hidden and the screen is a plain confirm dialog;
                // with it, the next interstitial campaign rotates in, and the area is hidden again
                // if none is left.
                data = intent.getBooleanExtra("show_ad", false) ? DataAdapter.getNextSelfAdData("interstitial") : null;
                findViewById(R.id.peldera_adLayout).setVisibility(data == null ? View.GONE : View.VISIBLE);
            } else {
                setContentView(R.layout.peldera_interstitial);
                data = DataAdapter.getNextSelfAdData("interstitial");
                final View close = findViewById(R.id.peldera_adClose);
                close.setOnClickListener(close("close"));
                // With a showstyle for interstitials, the close button moves to the top left when
                // closepos is 1 (top right otherwise) and appears only after closedelay seconds,
                // e.g. a closedelay of 3 posts the reveal 3000 ms later.
                ConditionStyle style = AdConfig.getInstance().getConditionStyleByName("interstitial");
                if (style != null) {
                    ((FrameLayout.LayoutParams) close.getLayoutParams()).gravity = Gravity.TOP | (style.closepos == 1 ? Gravity.LEFT : Gravity.RIGHT);
                    close.setVisibility(View.INVISIBLE);
                    close.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            close.setVisibility(View.VISIBLE);
                        }
                    }, style.closedelay * 1000L);
                }
                // An interstitial with no campaign reports error instead of show and closes; the
                // exit dialog, by contrast, still shows without one.
                if (data == null) {
                    send("error");
                    finish();
                    return;
                }
            }
            // Template pages have no peldera_adMedia view, so only the layout screens are bound.
            if (data != null && findViewById(R.id.peldera_adMedia) != null) {
                bind();
            }
        } catch (Exception e) {
            DLog.e("AdActivity error", e);
            send("error");
            finish();
            return;
        }
        // Reached by every screen that did not finish early, so show is sent once per created
        // activity.
        send("show");
        event("show");
    }

    private void bind() {
        SelfImageInfo image = data.getRandomImageByType("l");
        // Stores the chosen image path, or the icon when there is none, on the shared campaign
        // object that click and event pass on.
        data.res = image == null ? data.icon : image.imgurl;
        ImageView media = (ImageView) findViewById(R.id.peldera_adMedia);
        // Image paths are resolved against the current domain, while iconurl is used as is.
        ImgLoader.getInstance().loadImg(image == null ? data.iconurl : Constant.getUrlResource(Constant.currentDomain, image.imgurl), media);
        ((TextView) findViewById(R.id.peldera_adTitle)).setText(data.title);
        ((TextView) findViewById(R.id.peldera_adDesc)).setText(data.sdesc);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        };
        // The media view and the action button both run the same click.
        media.setOnClickListener(click);
        findViewById(R.id.peldera_adAction).setOnClickListener(click);
    }

    /**
     * 模板页（模板目录下 p8/），替换其中的 {键}；页面里 adboost:<序号> 为点击，adboost:close 为关闭
     */
    private void showPage(String name, String... values) throws Exception {
        // Templates live under p8 in the unzipped template folder.
        File file = new File(SelfConstant.upZipTemplatePath, "p8" + File.separator + name);
        String html;
        try (Scanner in = new Scanner(file, "UTF-8")) {
            // The \A delimiter makes Scanner return the whole file as one token.
            html = in.useDelimiter("\\A").next();
        }
        // values alternate key and replacement, e.g. ("{title}", "Foo") replaces every {title}, so
        // they must come in pairs.
        for (int i = 0; i < values.length; i += 2) {
            html = html.replace(values[i], values[i + 1]);
        }
        WebView web = new WebView(this);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links outside the adboost scheme load normally in the WebView.
                if (!url.startsWith("adboost:")) {
                    return false;
                }
                String target = url.substring("adboost:".length());
                if ("close".equals(target)) {
                    send("close");
                    finish();
                } else {
                    // On the icon page more is null, so the icon campaign itself is clicked and
                    // the target is never parsed.
                    data = more != null ? more.get(Integer.parseInt(target)) : data;
                    click();
                }
                return true;
            }
        });
        setContentView(web);
        // The template folder is the base URL, so relative image and style paths in the page
        // resolve to the unzipped files.
        web.loadDataWithBaseURL("file://" + file.getParent() + "/", html, "text/html", "utf-8", null);
    }

    /**
     * Builds a listener that reports the given event and closes; it is shared by the exit dialog's
     * yes and no buttons and by the interstitial's close button.
     */
    private View.OnClickListener close(final String event) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(event);
                finish();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back on the exit dialog means "don't exit"; on any other screen it counts as close.
        send("exit".equals(page) ? "no" : "close");
        finish();
    }

    private void click() {
        // Opens the campaign's target first, then logs and broadcasts the click.
        ActionUtils.gotoAction(this, data, adType);
        event("click");
        send("click");
    }

    private void event(String action) {
        // Data events only go out when a data agent is present; broadcasts don't depend on it.
        if (SelfConstant.hasDataAgent) {
            EventUtils.event(adType, page, action, data);
        }
    }

    private void send(String event) {
        if (uniqueId != null) {
            // setPackage keeps the broadcast inside this app.
            sendBroadcast(new Intent(ACTION_AD_EVENT).setPackage(getPackageName()).putExtra("unique_id", uniqueId).putExtra("event", event));
        }
    }
}
