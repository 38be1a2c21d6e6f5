// Stand-in for Fabric's IdManager.DeviceIdentifierType, under the name the tree imports: the kinds of device id and their protobuf index.
package io.fabric.sdk.android.services.common;

public enum IdManager$DeviceIdentifierType {
    ANDROID_ID(100),
    ANDROID_ADVERTISING_ID(103);

    public final int protobufIndex;

    IdManager$DeviceIdentifierType(int protobufIndex) {
        this.protobufIndex = protobufIndex;
    }
}
