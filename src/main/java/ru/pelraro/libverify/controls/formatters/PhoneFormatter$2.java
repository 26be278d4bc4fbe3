package ru.pelraro.libverify.controls.formatters;

/**
 * Runnable that reports phone info as changed with null data, true and false.
 */
class PhoneFormatter$2 implements Runnable {
    final /* synthetic */ PhoneFormatter this$0;

    PhoneFormatter$2(PhoneFormatter this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        this.this$0.onPhoneInfoChanged(null, true, false);
    }
}
