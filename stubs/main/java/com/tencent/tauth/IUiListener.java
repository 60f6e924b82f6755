// Stand-in for the QQ Open SDK's answer listener (the SDK is not served by a registry).
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
