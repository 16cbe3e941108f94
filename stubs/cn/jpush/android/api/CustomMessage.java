// Stand-in for the JPush SDK's CustomMessage (a silent push).
package cn.jpush.android.api;

public class CustomMessage {
    public String extra;
}
