package com.xh.base;

/** Records what a listener heard: S for onSucc, F for onFail. */
class Heard implements App.AppResultListener {
    /**
     * Events are kept in arrival order, so "SF" means a success and then a failure.
     */
    final StringBuilder events = new StringBuilder();

    @Override
    public void onSucc() {
        events.append('S');
    }

    @Override
    public void onFail() {
        events.append('F');
    }

    @Override
    public String toString() {
        return events.toString();
    }
}
