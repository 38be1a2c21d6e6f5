// Stand-in for Fabric's IdManager, for its DeviceIdentifierType only: the kinds of device id and their protobuf index.
package io.fabric.sdk.android.services.common;

public final class IdManager {
    public enum DeviceIdentifierType {
        ANDROID_ID(100),
        ANDROID_ADVERTISING_ID(103);

        public final int protobufIndex;

        DeviceIdentifierType(int protobufIndex) {
            this.protobufIndex = protobufIndex;
        }
    }
}
