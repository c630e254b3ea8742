/*
 * Contract implemented by TaskPopWindow for rendering and showing its task.
 */
package com.peldera.stgm.task.view;

interface TaskView {
    void showTask();
}
