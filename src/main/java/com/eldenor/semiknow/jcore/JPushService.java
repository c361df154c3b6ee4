/*
 * Subclasses the JPush common service unchanged, so its behaviour comes entirely from the library.
 */
package com.eldenor.semiknow.jcore;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
