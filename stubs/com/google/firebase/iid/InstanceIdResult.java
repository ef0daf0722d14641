// Stand-in for Firebase Instance ID's result: the install's id and registration token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
