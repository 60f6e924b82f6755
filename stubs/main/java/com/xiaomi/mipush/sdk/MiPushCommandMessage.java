// Stand-in for the Xiaomi push SDK's command result, here the registration's: its result code
// (0 is success) and arguments (the registration id first).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private final long resultCode;
    private final ArrayList<String> arguments;

    public MiPushCommandMessage(long resultCode, List<String> arguments) {
        this.resultCode = resultCode;
        this.arguments = new ArrayList<String>(arguments);
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return arguments;
    }
}
