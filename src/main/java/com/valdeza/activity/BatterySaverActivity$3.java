package com.valdeza.activity;

final class BatterySaverActivity$3 implements Runnable {
    final BatterySaverActivity activity;

    BatterySaverActivity$3(BatterySaverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Runs 400 ms after exitPage and lets exitPage act again.
        activity.dismissing = false;
    }
}
