/*
 * Empty subclass of the SDK's JCommonService that adds no behavior of its own.
 */
package com.cloud.jpush;

import cn.jpush.android.service.JCommonService;

public class JPushCloudService extends JCommonService {
}
