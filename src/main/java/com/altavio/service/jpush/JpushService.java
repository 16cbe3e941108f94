package com.altavio.service.jpush;

import cn.jpush.android.service.JCommonService;

/**
* Description :极光推送常用服务
*/

public class JpushService extends JCommonService {
}
