/*
 * Empty event subclass; it carries only its type, with no members.
 */
package com.gardaria.android.payment.sheet;

import com.gardaria.android.f.event.BaseEvent;

public class PurchaseInfoSheet extends BaseEvent {
}
