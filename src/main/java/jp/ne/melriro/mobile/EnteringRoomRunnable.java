/*
 * Wraps a MainActivity and fourteen values so that a later run() calls its
 * _lambda$enteringRoomView$20$jp_ne_melriro_mobile_MainActivity method with exactly those values,
 * from any code that accepts a Runnable.
 */
package jp.ne.melriro.mobile;

public final /* synthetic */ class EnteringRoomRunnable implements Runnable {
    public final /* synthetic */ MainActivity activity;
    public final /* synthetic */ boolean f$1;
    public final /* synthetic */ String f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ int f$4;
    public final /* synthetic */ String f$5;
    public final /* synthetic */ String f$6;
    public final /* synthetic */ String f$7;
    public final /* synthetic */ int f$8;
    public final /* synthetic */ int f$9;
    public final /* synthetic */ String f$10;
    public final /* synthetic */ int f$11;
    public final /* synthetic */ String f$12;
    public final /* synthetic */ int f$13;
    public final /* synthetic */ String f$14;

    /**
     * Stores each argument unchanged in the field of matching position; several arguments share a
     * type, so a reordering here or at the call site would still compile but pass values into the
     * wrong parameters.
     */
    public /* synthetic */ EnteringRoomRunnable(MainActivity mainActivity, boolean z, String str, String str2, int i, String str3, String str4, String str5, int i2, int i3, String str6, int i4, String str7, int i5, String str8) {
        this.activity = mainActivity;
        this.f$1 = z;
        this.f$2 = str;
        this.f$3 = str2;
        this.f$4 = i;
        this.f$5 = str3;
        this.f$6 = str4;
        this.f$7 = str5;
        this.f$8 = i2;
        this.f$9 = i3;
        this.f$10 = str6;
        this.f$11 = i4;
        this.f$12 = str7;
        this.f$13 = i5;
        this.f$14 = str8;
    }

    /**
     * Passes f$1 through f$14 in field order, on whatever thread executes this Runnable.
     */
    public final void run() {
        this.activity._lambda$enteringRoomView$20$jp_ne_melriro_mobile_MainActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14);
    }
}
