/*
 * Empty subclass of JPush's JCommonService with no behaviour of its own.
 */
package com.bellebex.youyi.threelib.jpush;

import cn.jpush.android.service.JCommonService;

public class XService extends JCommonService {
}
