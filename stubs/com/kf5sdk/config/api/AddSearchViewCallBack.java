package com.kf5sdk.config.api;

import android.view.View;
import android.widget.EditText;

/** Stands in for the help-desk SDK's callback for a host-drawn search bar. */
public interface AddSearchViewCallBack {
    void onAddView(View view, EditText editText);

    void onSearchDocument(String keyword);
}
