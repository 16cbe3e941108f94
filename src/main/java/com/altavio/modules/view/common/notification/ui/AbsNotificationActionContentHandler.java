package com.altavio.modules.view.common.notification.ui;

/**
 * Per-action strategy for one notification row. By default it draws no extra UI and returns an
 * empty identity string.
 */
public abstract class AbsNotificationActionContentHandler<VH, T> {

    /**
     * 处理消息正文区
     * @param position
     * @return
     */
    abstract String handleContent(int position);

    /**
     * 是否需要额外绘制data在布局中
     */
    public boolean customUI() {
        return false;
    }

    /**
     * 设置data对应布局
     *
     * @param target
     * @param position
     */
    public void handleUI(VH holder, T target, int position) {}

    /**
     * 获取可以用于标识某自定义消息的字符串
     * @param position
     * @return
     */
    public String handleIdentity(int position) {
        return "";
    }

}
