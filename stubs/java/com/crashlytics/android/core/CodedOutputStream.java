// Stand-in for Crashlytics' obfuscated protobuf writer: each call hands on to protobuf-java's CodedOutputStream.
package com.crashlytics.android.core;

import java.io.IOException;
import java.io.OutputStream;

import unnamed.ByteString;

public final class CodedOutputStream {
    private final com.google.protobuf.CodedOutputStream out;

    private CodedOutputStream(com.google.protobuf.CodedOutputStream out) {
        this.out = out;
    }

    public static CodedOutputStream newInstance(OutputStream stream) {
        return new CodedOutputStream(com.google.protobuf.CodedOutputStream.newInstance(stream));
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void a(int field, ByteString value) throws IOException {
        out.writeBytes(field, value.bytes);
    }

    public void a(int field, long value) throws IOException {
        out.writeUInt64(field, value);
    }

    public void a(int field, boolean value) throws IOException {
        out.writeBool(field, value);
    }

    public void a(int field, int value) throws IOException {
        out.writeUInt32(field, value);
    }

    public void a(int rawByte) throws IOException {
        out.writeRawByte(rawByte);
    }

    public void b(int field, int value) throws IOException {
        out.writeEnum(field, value);
    }

    public void c(int value) throws IOException {
        out.writeUInt32NoTag(value);
    }

    public void f(int field, int wireType) throws IOException {
        out.writeTag(field, wireType);
    }

    public static int a(int field, float value) {
        return com.google.protobuf.CodedOutputStream.computeFloatSize(field, value);
    }

    public static int b(int field, ByteString value) {
        return com.google.protobuf.CodedOutputStream.computeBytesSize(field, value.bytes);
    }

    public static int b(int field, long value) {
        return com.google.protobuf.CodedOutputStream.computeUInt64Size(field, value);
    }

    public static int b(int field, boolean value) {
        return com.google.protobuf.CodedOutputStream.computeBoolSize(field, value);
    }

    public static int b(int field) {
        return com.google.protobuf.CodedOutputStream.computeTagSize(field);
    }

    public static int c(int field, int value) {
        return com.google.protobuf.CodedOutputStream.computeUInt32Size(field, value);
    }

    public static int d(int value) {
        return com.google.protobuf.CodedOutputStream.computeUInt32SizeNoTag(value);
    }

    public static int d(int field, int value) {
        return com.google.protobuf.CodedOutputStream.computeEnumSize(field, value);
    }

    public static int e(int value) {
        return com.google.protobuf.CodedOutputStream.encodeZigZag32(value);
    }

    public static int e(int field, int value) {
        return com.google.protobuf.CodedOutputStream.computeSInt32Size(field, value);
    }
}
