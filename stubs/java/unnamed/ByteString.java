// Stand-in for Crashlytics' obfuscated ByteString, under the name the tree uses: hands on to protobuf-java's ByteString.
package unnamed;

public final class ByteString {
    public final com.google.protobuf.ByteString bytes;

    private ByteString(com.google.protobuf.ByteString bytes) {
        this.bytes = bytes;
    }

    public static ByteString a(String text) {
        return new ByteString(com.google.protobuf.ByteString.copyFromUtf8(text));
    }
}
