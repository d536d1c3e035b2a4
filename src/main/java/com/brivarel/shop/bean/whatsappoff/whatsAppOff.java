/*
 * Wraps an empty pushWhats payload in the shared response fields.
 */
package com.brivarel.shop.bean.whatsappoff;

import com.brivarel.shop.bean.base.Base;

public class whatsAppOff extends Base {
    public pushWhats data;

    public static class pushWhats {
    }
}
