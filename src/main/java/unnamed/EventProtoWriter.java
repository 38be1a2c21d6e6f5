package unnamed;

import android.app.ActivityManager;

import com.crashlytics.android.core.CodedOutputStream;

import io.fabric.sdk.android.services.common.IdManager$DeviceIdentifierType;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Writes crash report messages in protobuf wire format; each nested message is written as tag,
 * length, then fields, so every size helper must count exactly the fields the matching writer
 * emits.
 */
final class EventProtoWriter
{
	private static final ByteString VALUE_ZERO = ByteString.a("0");
	private static final ByteString UNITY_PLATFORM = ByteString.a("Unity");
	
	/**
	 * Field order here is name, guid, timestamp; the parameter order differs, so callers must not
	 * swap the two strings.
	 */
	public static void writeUserIdentity(CodedOutputStream codedOutputStream, String object_guid, String name, long timestamp) throws IOException
	{
		codedOutputStream.a(1, ByteString.a(name));
		codedOutputStream.a(2, ByteString.a(object_guid));
		codedOutputStream.a(3, timestamp);
	}
	
	public static void writeAppInfo(CodedOutputStream codedOutputStream, String package_name, String code_vertion, String vertion_name, String code_build, String instance_guid, int install_origin, String framework_vertion) throws IOException
	{
		ByteString package_name_temp = ByteString.a(package_name);
		ByteString code_vertion_temp = ByteString.a(code_vertion);
		ByteString vertion_name_temp = ByteString.a(vertion_name);
		
		ByteString code_build_temp = ByteString.a(code_build);
		
		ByteString instance_guid_temp = ByteString.a(instance_guid);
		
		ByteString framework_vertion_temp = framework_vertion != null ? ByteString.a(framework_vertion) : null;
		
		// Tag 7 with wire type 2 opens a length-delimited message; the length written next must
		// equal the bytes of every field that follows.
		codedOutputStream.f(7, 2);
		int size = 0
		+ CodedOutputStream.b(1, package_name_temp)
		+ CodedOutputStream.b(2, vertion_name_temp)
		+ CodedOutputStream.b(3, code_build_temp);
		
		// field 5 is a nested message holding code_vertion
		int nestedSize = sizeOfName(code_vertion_temp);
		size = size + CodedOutputStream.b(5) + CodedOutputStream.d(nestedSize) + nestedSize
		+ CodedOutputStream.b(6, instance_guid_temp);
		if (framework_vertion_temp != null)
		{
			size = size + CodedOutputStream.b(8, UNITY_PLATFORM) + CodedOutputStream.b(9, framework_vertion_temp);
		}
		// Field 10 is added only here, so the total covers install_origin without storing it in
		// size.
		codedOutputStream.c(size + CodedOutputStream.d(10, install_origin));
		
		codedOutputStream.a(1, package_name_temp);
		codedOutputStream.a(2, vertion_name_temp);
		codedOutputStream.a(3, code_build_temp);
		
		// Field 5 is written as its own nested message whose length is the size of its single
		// field 1.
		codedOutputStream.f(5, 2);
		codedOutputStream.c(sizeOfName(code_vertion_temp));
		codedOutputStream.a(1, code_vertion_temp);
		
		codedOutputStream.a(6, instance_guid_temp);
		// Fields 8 and 9 appear together or not at all, matching the size computed above.
		if (framework_vertion_temp != null)
		{
			codedOutputStream.a(8, UNITY_PLATFORM);
			codedOutputStream.a(9, framework_vertion_temp);
		}
		codedOutputStream.b(10, install_origin);
	}
	
	public static void writeSessionInfo(CodedOutputStream codedOutputStream, String lifetime_guid, String session_guid, boolean io) throws IOException
	{
		ByteString lifetime_guid_temp = ByteString.a(lifetime_guid);
		ByteString session_guid_temp = ByteString.a(session_guid);
		
		codedOutputStream.f(8, 2);
		codedOutputStream.c(0
		+ CodedOutputStream.d(1, 3)
		+ CodedOutputStream.b(2, lifetime_guid_temp)
		+ CodedOutputStream.b(3, session_guid_temp)
		+ CodedOutputStream.b(4, io)
		);
		
		codedOutputStream.b(1, 3);
		
		codedOutputStream.a(2, lifetime_guid_temp);
		codedOutputStream.a(3, session_guid_temp);
		codedOutputStream.a(4, io);
	}	
	
	public static void writeDeviceInfo(CodedOutputStream cos, int arch, String model, int availableProcessors, long totalRam, long diskSpace, boolean crashedOnRooted, Map<IdManager$DeviceIdentifierType, String> ids, int state, String manufacturer, String modelClass) throws IOException {
	    ByteString modelBytes = nullableBytes(model);
	    ByteString modelClassBytes = nullableBytes(modelClass);
	    ByteString manufacturerBytes = nullableBytes(manufacturer);
	    
	    // The length prefix for field 9 is computed first, so optional fields are counted only
	    // when their bytes are non-null.
	    cos.f(9, 2);
	    int size = 0 + CodedOutputStream.d(3, arch);
	    if (modelBytes != null) {
	      size += CodedOutputStream.b(4, modelBytes);
	    }
	    size = size + CodedOutputStream
	      .c(5, availableProcessors) + CodedOutputStream
	      .b(6, totalRam) + CodedOutputStream
	      .b(7, diskSpace) + CodedOutputStream
	      .b(10, crashedOnRooted);
	    if (ids != null) {
	      for (Map.Entry<IdManager$DeviceIdentifierType, String> e : ids.entrySet()) {
	        int idValueSize = sizeOfDeviceId(e.getKey(), e.getValue());
	        size = size + CodedOutputStream.b(11) + CodedOutputStream.d(idValueSize) + idValueSize;
	      }
	    }
	    
	    size += CodedOutputStream.c(12, state);
	    if (manufacturerBytes != null) {
	      size += CodedOutputStream.b(13, manufacturerBytes);
	    }
	    if (modelClassBytes != null) {
	      size += CodedOutputStream.b(14, modelClassBytes);
	    }
	    cos.c(size);
	    
	    cos.b(3, arch);
	    // Field 4 only when non-null, as counted in the size above.
	    if (modelBytes != null) {
	      cos.a(4, modelBytes);
	    }
	    cos.a(5, availableProcessors);
	    cos.a(6, totalRam);
	    cos.a(7, diskSpace);
	    cos.a(10, crashedOnRooted);
	    
	    // Null ids write no entries, as in the size loop.
	    if (ids != null) {
	      for (Map.Entry<IdManager$DeviceIdentifierType, String> e : ids.entrySet()) {
	        cos.f(11, 2);
	        cos.c(sizeOfDeviceId(e.getKey(), e.getValue()));
	        // Each id entry is a nested message of the identifier index and its value, sized by
	        // sizeOfDeviceId.
	        cos.b(1, e.getKey().protobufIndex);
	        cos.a(2, ByteString.a(e.getValue()));
	      }
	    }
	    
	    cos.a(12, state);
	    if (manufacturerBytes != null) {
	      cos.a(13, manufacturerBytes);
	    }
	    if (modelClassBytes != null) {
	      cos.a(14, modelClassBytes);
	    }
	  }
	  
	  public static void writeIdentifiers(CodedOutputStream cos, String appBundleId, String executionId, String installationId) throws IOException {
	    // A null bundle id is written as an empty string, so field 1 is always present.
	    ByteString appBundleIdBytes = ByteString.a(appBundleId == null ? "" : appBundleId);
	    ByteString executionIdBytes = nullableBytes(executionId);
	    ByteString installationIdBytes = nullableBytes(installationId);
	    
	    int size = 0 + CodedOutputStream.b(1, appBundleIdBytes);
	    if (executionId != null) {
	      size += CodedOutputStream.b(2, executionIdBytes);
	    }
	    if (installationId != null) {
	      size += CodedOutputStream.b(3, installationIdBytes);
	    }
	    
	    cos.f(6, 2);
	    cos.c(size);
	    
	    cos.a(1, appBundleIdBytes);
	    if (executionId != null) {
	      cos.a(2, executionIdBytes);
	    }
	    if (installationId != null) {
	      cos.a(3, installationIdBytes);
	    }
	  }
	  
	  /**
	   * Writes event message 10: timestamp, type, event body (3), device state (5) and optional
	   * log (6). The maximum cause chain depth is 8.
	   */
	  public static void writeEvent(CodedOutputStream cos, long timestamp, String type, ThrowableSnapshot throwable, Thread thread, StackTraceElement[] stacktrace, Thread[] threads, List<StackTraceElement[]> threadStackTraces, Map<String, String> customAttributes, LogBuffer log, ActivityManager.RunningAppProcessInfo process, int proxyferdUnityByRot, String exceptionChainJson, String uuid, Float batteryLevel, int batteryVelocity, boolean proxyferdUnityByOrientation, long ramUsed, long diskUsed) throws IOException {
	    ByteString exceptionChainBytes = ByteString.a(exceptionChainJson);
	    ByteString uuidBytes = uuid == null ? null : ByteString.a(uuid.replace("-", ""));
	    
	    // The log is read and then cleared before writing, so a failure while writing loses those
	    // log bytes.
	    ByteString logBytes = log.store.getLogBytes();
	    
	    if (logBytes == null) {
	      FabricLogs.getLogger().debug("CrashlyticsCore", "No log data to include with this event.");
	    }
	    
	    log.clearLog();
	    
	    cos.f(10, 2);
	    
	    int size = 0 + CodedOutputStream.b(1, timestamp);
	    
	    size = size + CodedOutputStream.b(2, ByteString.a(type));
	    
	    // sizeOfEvent is computed again at line 204; both calls must see the same arguments or the
	    // prefix will not match the bytes.
	    int eventSize = sizeOfEvent(throwable, thread, stacktrace, threads, threadStackTraces, 8, exceptionChainBytes, uuidBytes, customAttributes, process, proxyferdUnityByRot);
	    size = size + CodedOutputStream.b(3) + CodedOutputStream.d(eventSize) + eventSize;
	    
	    int deviceStateSize = sizeOfDeviceState(batteryLevel, batteryVelocity, proxyferdUnityByOrientation, proxyferdUnityByRot, ramUsed, diskUsed);
	    size = size + CodedOutputStream.b(5) + CodedOutputStream.d(deviceStateSize) + deviceStateSize;
	    
	    if (logBytes != null) {
	      int payloadSize = CodedOutputStream.b(1, logBytes);
	      size = size + CodedOutputStream.b(6) + CodedOutputStream.d(payloadSize) + payloadSize;
	    }
	    
	    cos.c(size);
	    
	    cos.a(1, timestamp);
	    cos.a(2, ByteString.a(type));
	    cos.f(3, 2);
	    cos.c(sizeOfEvent(throwable, thread, stacktrace, threads, threadStackTraces, 8, exceptionChainBytes, uuidBytes, customAttributes, process, proxyferdUnityByRot));
	    cos.f(1, 2);
	    cos.c(sizeOfEventBody(throwable, thread, stacktrace, threads, threadStackTraces, 8, exceptionChainBytes, uuidBytes));
	    // The crashing thread goes first with importance 4 and frame flag true; the remaining
	    // threads use 0 and false, pairing threads[i] with threadStackTraces.get(i).
	    writeThread(cos, thread, stacktrace, 4, true);
	    int stackTraceCount = threads.length;
	    for (int i = 0; i < stackTraceCount; i++) {
	      writeThread(cos, threads[i], threadStackTraces.get(i), 0, false);
	    }
	    writeThrowable(cos, throwable, 1, 8, 2);
	    // A placeholder message of "0", "0" and 0, sized by sizeOfEmptyMeta.
	    cos.f(3, 2);
	    cos.c(sizeOfEmptyMeta());
	    cos.a(1, VALUE_ZERO);
	    
	    cos.a(2, VALUE_ZERO);
	    
	    cos.a(3, 0L);
	    cos.f(4, 2);
	    cos.c(sizeOfPair(exceptionChainBytes, uuidBytes));
	    
	    cos.a(1, 0L);
	    
	    cos.a(2, 0L);
	    
	    cos.a(3, exceptionChainBytes);
	    if (uuidBytes != null) {
	      cos.a(4, uuidBytes);
	    }
	    

	    // A null attribute value is sent as an empty string, matching sizeOfKeyValue.
	    if ((customAttributes != null) && (!customAttributes.isEmpty())) {
	      for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
	        cos.f(2, 2);
	        cos.c(sizeOfKeyValue(entry.getKey(), entry.getValue()));
	        cos.a(1, ByteString.a(entry.getKey()));
	        
	        String value = entry.getValue();
	        if (value == null) {
	          value = "";
	        }
	        cos.a(2, ByteString.a(value));
	      }
	    }
	    

	    if (process != null)
	    {

	      // Field 3 is true when the process importance is anything other than 100.
	      cos.a(3, process.importance != 100);
	    }
	    
	    cos.a(4, proxyferdUnityByRot);
	    
	    cos.f(5, 2);
	    cos.c(sizeOfDeviceState(batteryLevel, batteryVelocity, proxyferdUnityByOrientation, proxyferdUnityByRot, ramUsed, diskUsed));
	    if (batteryLevel != null)
	    {

	      float f = batteryLevel.floatValue();
	      // Wire type 5 is a fixed 32-bit value, written little-endian one byte at a time; for
	      // example 0.5f has raw bits 0x3F000000, giving bytes 00 00 00 3F.
	      cos.f(1, 5);
	      int value = Float.floatToRawIntBits(f);
	      cos.a(value & 0xFF);
	      cos.a(value >> 8 & 0xFF);
	      cos.a(value >> 16 & 0xFF);
	      cos.a(value >>> 24);
	    }
	    
	    // Field 2 is written as a raw varint after a wire type 0 tag, using the same encoding that
	    // e() sizes in sizeOfDeviceState.
	    cos.f(2, 0);
	    cos.c(CodedOutputStream.e(batteryVelocity));
	    
	    cos.a(3, proxyferdUnityByOrientation);
	    
	    cos.a(4, proxyferdUnityByRot);
	    
	    cos.a(5, ramUsed);
	    
	    cos.a(6, diskUsed);
	    
	    if (logBytes != null) {
	      cos.f(6, 2);
	      cos.c(CodedOutputStream.b(1, logBytes));
	      cos.a(1, logBytes);
	    }
	  }
	  
	  /**
	   * The length prefix is computed from the same depth the writer recurses with.
	   */
	  private static void writeThrowable(CodedOutputStream cos, ThrowableSnapshot t, int depth, int maxDepth, int tag) throws IOException {
	    cos.f(tag, 2);
	    cos.c(sizeOfThrowable(t, depth, maxDepth));
	    cos.a(1, ByteString.a(t.className));
	    
	    if (t.message != null) {
	      cos.a(3, ByteString.a(t.message));
	    }
	    
	    StackTraceElement[] stacktrace = t.stackTrace;int i = 0; for (int i1 = stacktrace.length; i < i1; i++) {
	      StackTraceElement element = stacktrace[i];
	      writeFrame(cos, 4, element, true);
	    }
	    
	    // Causes deeper than maxDepth are not written; field 7 records how many were dropped, e.g.
	    // a chain of 10 with maxDepth 8 records 2.
	    if (t.cause != null) {
	      if (depth < maxDepth) {
	        writeThrowable(cos, t.cause, depth + 1, maxDepth, 6);
	      } else {
	        int truncatedDepth = 0;
	        ThrowableSnapshot cause = t.cause;
	        for (; cause != null; truncatedDepth++) {
	          cause = cause.cause;
	        }
	        cos.a(7, truncatedDepth);
	      }
	    }
	  }
	  
	  private static void writeThread(CodedOutputStream cos, Thread thread, StackTraceElement[] stacktrace, int importance, boolean quota) throws IOException
	  {
	    cos.f(1, 2);
	    cos.c(sizeOfThread(thread, stacktrace, importance, quota));
	    cos.a(1, ByteString.a(thread.getName()));
	    cos.a(2, importance);
	    for (StackTraceElement element : stacktrace) {
	      writeFrame(cos, 3, element, quota);
	    }
	  }
	  
	  /**
	   * Field 1 holds the line number only for native frames, otherwise 0; field 4 holds positive
	   * Java line numbers.
	   */
	  private static void writeFrame(CodedOutputStream cos, int tag, StackTraceElement frame, boolean limit) throws IOException
	  {
	    cos.f(tag, 2);
	    cos.c(sizeOfFrame(frame, limit));
	    if (frame.isNativeMethod()) {
	      cos.a(1, (long) Math.max(frame.getLineNumber(), 0));
	    } else {
	      cos.a(1, 0L);
	    }
	    cos.a(2, ByteString.a(frame.getClassName() + "." + frame.getMethodName()));
	    
	    if (frame.getFileName() != null) {
	      cos.a(3, ByteString.a(frame.getFileName()));
	    }
	    
	    if ((!frame.isNativeMethod()) && (frame.getLineNumber() > 0)) {
	      cos.a(4, (long) frame.getLineNumber());
	    }
	    
	    // Writes 4 or 0 while sizeOfFrame counts 2 or 0; both encode as one varint byte, so the
	    // sizes still agree.
	    cos.a(5, limit ? 4 : 0);
	  }
	  
	  private static ByteString nullableBytes(String input) {
	    return input == null ? null : ByteString.a(input);
	  }
	  
	  private static int sizeOfName(ByteString name) {
	    return 0 + CodedOutputStream.b(1, name);
	  }
	  
	  private static int sizeOfDeviceId(IdManager$DeviceIdentifierType type, String value) {
	    return CodedOutputStream.d(1, type.protobufIndex) + CodedOutputStream.b(2, ByteString.a(value));
	  }
	  
	  private static int sizeOfPair(ByteString name, ByteString value) {
	    int result = 0 + CodedOutputStream.b(1, 0L) + CodedOutputStream.b(2, 0L) + CodedOutputStream.b(3, name);
	    
	    if (value != null) {
	      result += CodedOutputStream.b(4, value);
	    }
	    
	    return result;
	  }
	  
	  /**
	   * Must mirror the event body portion of writeEvent field by field.
	   */
	  private static int sizeOfEvent(ThrowableSnapshot t, Thread thread, StackTraceElement[] traceElements, Thread[] threads, List<StackTraceElement[]> listTraces, int maxChainDepth, ByteString exceptionName, ByteString exceptionUid, Map<String, String> customAttributes, ActivityManager.RunningAppProcessInfo process, int proxyferdUnityByRot) {
	    int size = 0;
	    int eventSize = sizeOfEventBody(t, thread, traceElements, threads, listTraces, maxChainDepth, exceptionName, exceptionUid);
	    size = size + CodedOutputStream.b(1) + CodedOutputStream.d(eventSize) + eventSize;
	    if (customAttributes != null) {
	      for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
	        int keysSize = sizeOfKeyValue(entry.getKey(), entry.getValue());
	        size = size + CodedOutputStream.b(2) + CodedOutputStream.d(keysSize) + keysSize;
	      }
	    }
	    
	    if (process != null) {
	      size += CodedOutputStream.b(3, process.importance != 100);
	    }
	    
	    size += CodedOutputStream.c(4, proxyferdUnityByRot);
	    return size;
	  }
	  
	  /**
	   * The pair uses tag 3 in this size but is written with tag 4; both single-byte tags size the
	   * same.
	   */
	  private static int sizeOfEventBody(ThrowableSnapshot t, Thread thread, StackTraceElement[] traceElement, Thread[] threads, List<StackTraceElement[]> listTraces, int maxChainDepth, ByteString exceptionName, ByteString exceptionUid) {
	    int size = 0;
	    int allThreadsSize = sizeOfThread(thread, traceElement, 4, true);
	    size = size + CodedOutputStream.b(1) + CodedOutputStream.d(allThreadsSize) + allThreadsSize;
	    int stackTraceCount = threads.length;
	    for (int i = 0; i < stackTraceCount; i++) {
	      int threadsSize = sizeOfThread(threads[i], listTraces.get(i), 0, false);
	      
	      size = size + CodedOutputStream.b(1) + CodedOutputStream.d(threadsSize) + threadsSize;
	    }
	    int throwableSize = sizeOfThrowable(t, 1, maxChainDepth);
	    size = size + CodedOutputStream.b(2) + CodedOutputStream.d(throwableSize) + throwableSize;
	    int metaSize = sizeOfEmptyMeta();
	    size = size + CodedOutputStream.b(3) + CodedOutputStream.d(metaSize) + metaSize;
	    
	    int pairSize = sizeOfPair(exceptionName, exceptionUid);
	    size = size + CodedOutputStream.b(3) + CodedOutputStream.d(pairSize) + pairSize;
	    return size;
	  }
	  
	  private static int sizeOfKeyValue(String key, String value) {
	    return CodedOutputStream.b(1, ByteString.a(key)) + CodedOutputStream.b(2, ByteString.a(value == null ? "" : value));
	  }
	  
	  /**
	   * Parameter names do not match their use; the order follows writeEvent's battery, velocity,
	   * orientation, rotation, ram and disk.
	   */
	  private static int sizeOfDeviceState(Float battery, int type, boolean alwaysAuto, int docked, long time, long refresh_rate) {
	    int size = 0;
	    if (battery != null) {
	      size += CodedOutputStream.a(1, battery.floatValue());
	    }
	    size += CodedOutputStream.e(2, type);
	    
	    size += CodedOutputStream.b(3, alwaysAuto);
	    
	    size += CodedOutputStream.c(4, docked);
	    
	    size += CodedOutputStream.b(5, time);
	    
	    size += CodedOutputStream.b(6, refresh_rate);
	    return size;
	  }
	  
	  private static int sizeOfThrowable(ThrowableSnapshot t, int depth, int maxDepth) {
	    int size = 0 + CodedOutputStream.b(1, ByteString.a(t.className));
	    if (t.message != null) {
	      size += CodedOutputStream.b(3, ByteString.a(t.message));
	    }
	    
	    StackTraceElement[] stackTrace = t.stackTrace;int i = 0; for (int j = stackTrace.length; i < j; i++) {
	      StackTraceElement element = stackTrace[i];
	      int frameSize = sizeOfFrame(element, true);
	      size = size + CodedOutputStream.b(4) + CodedOutputStream.d(frameSize) + frameSize;
	    }
	    
	    if (t.cause != null) {
	      if (depth < maxDepth) {
	        int causeSize = sizeOfThrowable(t.cause, depth + 1, maxDepth);
	        size = size + CodedOutputStream.b(6) + CodedOutputStream.d(causeSize) + causeSize;
	      } else {
	        int truncatedDepth = 0;
	        ThrowableSnapshot cause = t.cause;
	        for (; cause != null; truncatedDepth++) {
	          cause = cause.cause;
	        }
	        size += CodedOutputStream.c(7, truncatedDepth);
	      }
	    }
	    return size;
	  }
	  
	  private static int sizeOfEmptyMeta() {
	    return 0 + CodedOutputStream.b(1, VALUE_ZERO)
	    
	      + CodedOutputStream.b(2, VALUE_ZERO)
	      + CodedOutputStream.b(3, 0L);
	  }
	  
	  /**
	   * Sizes one thread message; the flag must match the one passed to writeThread.
	   */
	  private static int sizeOfThread(Thread thread, StackTraceElement[] traceElements, int importance, boolean allowNanos) {
	    int size = 0 + CodedOutputStream.b(1, ByteString.a(thread.getName())) + CodedOutputStream.c(2, importance);
	    for (StackTraceElement element : traceElements) {
	      int frameSize = sizeOfFrame(element, allowNanos);
	      size = size + CodedOutputStream.b(3) + CodedOutputStream.d(frameSize) + frameSize;
	    }
	    return size;
	  }
	  
	  private static int sizeOfFrame(StackTraceElement frame, boolean possiblePointer) {
	    int size = 0;
	    if (frame.isNativeMethod()) {
	      size += CodedOutputStream.b(1, (long) Math.max(frame.getLineNumber(), 0));
	    } else {
	      size += CodedOutputStream.b(1, 0L);
	    }
	    size += CodedOutputStream.b(2, ByteString.a(frame.getClassName() + "." + frame.getMethodName()));
	    
	    if (frame.getFileName() != null) {
	      size += CodedOutputStream.b(3, ByteString.a(frame.getFileName()));
	    }
	    
	    if ((!frame.isNativeMethod()) && (frame.getLineNumber() > 0)) {
	      size += CodedOutputStream.b(4, (long) frame.getLineNumber());
	    }
	    
	    size += CodedOutputStream.c(5, possiblePointer ? 2 : 0);
	    return size;
	  }
}
