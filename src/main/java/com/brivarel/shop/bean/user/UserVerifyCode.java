/*
 * Only the shared error and message fields; adds nothing.
 */
package com.brivarel.shop.bean.user;

import com.brivarel.shop.bean.base.Base;

public class UserVerifyCode extends Base {
}
