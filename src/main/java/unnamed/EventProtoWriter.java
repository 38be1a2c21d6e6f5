/*
 * Hand-encodes crash report sections as protobuf wire format on a CodedOutputStream. Every public
 * writer except writeUserIdentity emits one length-delimited field: a tag with wire type 2, a
 * varint length, then the child fields. The length must be known before the children are written,
 * so each section is first measured by a private sizeOf method that mirrors its writer field for
 * field, including every optional field and its null check. Changing a field in a writer without
 * changing its sizeOf twin makes the prefix disagree with the bytes, and readers can no longer
 * parse the message. writeEvent nests deepest: threads, frames, the throwable chain, attributes,
 * device state and log.
 */
package unnamed;

import android.app.ActivityManager;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import io.fabric.sdk.android.services.common.IdManager.DeviceIdentifierType;

import java.io.IOException;
import java.util.List;
import java.util.Map;

final class EventProtoWriter
{
	/**
	 * Holds both strings of the fixed meta message; sizeOfEmptyMeta measures these same bytes and
	 * writeEvent writes them.
	 */
	private static final ByteString VALUE_ZERO = ByteString.copyFromUtf8("0");
	/**
	 * Written as field 8 of the app info, and only alongside a non-null framework version.
	 */
	private static final ByteString UNITY_PLATFORM = ByteString.copyFromUtf8("Unity");
	
	/**
	 * Writes three fields straight into whatever message the stream is currently inside, with no
	 * tag or length of its own; name goes to field 1 and object_guid to field 2, the reverse of
	 * the parameter order.
	 */
	public static void writeUserIdentity(CodedOutputStream codedOutputStream, String object_guid, String name, long timestamp) throws IOException
	{
		codedOutputStream.writeBytes(1, ByteString.copyFromUtf8(name));
		codedOutputStream.writeBytes(2, ByteString.copyFromUtf8(object_guid));
		codedOutputStream.writeUInt64(3, timestamp);
	}
	
	public static void writeAppInfo(CodedOutputStream codedOutputStream, String package_name, String code_vertion, String vertion_name, String code_build, String instance_guid, int install_origin, String framework_vertion) throws IOException
	{
		// Each string is encoded once, so the sizing pass and the writing pass use the same bytes.
		ByteString package_name_temp = ByteString.copyFromUtf8(package_name);
		ByteString code_vertion_temp = ByteString.copyFromUtf8(code_vertion);
		ByteString vertion_name_temp = ByteString.copyFromUtf8(vertion_name);
		
		ByteString code_build_temp = ByteString.copyFromUtf8(code_build);
		
		ByteString instance_guid_temp = ByteString.copyFromUtf8(instance_guid);
		
		ByteString framework_vertion_temp = framework_vertion != null ? ByteString.copyFromUtf8(framework_vertion) : null;
		
		// Field 7 with wire type 2: its length must follow the tag at once, so every child field
		// is sized before any is written.
		codedOutputStream.writeTag(7, 2);
		int size = 0
		+ CodedOutputStream.computeBytesSize(1, package_name_temp)
		+ CodedOutputStream.computeBytesSize(2, vertion_name_temp)
		+ CodedOutputStream.computeBytesSize(3, code_build_temp);
		
		// field 5 is a nested message holding code_vertion
		int nestedSize = sizeOfName(code_vertion_temp);
		// A nested field costs its tag, a varint of its body length, and the body. Example: a
		// 2-byte code_vertion gives a body of 1+1+2 = 4 bytes, so field 5 adds 1+1+4 = 6.
		size = size + CodedOutputStream.computeTagSize(5) + CodedOutputStream.computeUInt32SizeNoTag(nestedSize) + nestedSize
		+ CodedOutputStream.computeBytesSize(6, instance_guid_temp);
		// A null framework version drops both fields 8 and 9, here and in the write below.
		if (framework_vertion_temp != null)
		{
			size = size + CodedOutputStream.computeBytesSize(8, UNITY_PLATFORM) + CodedOutputStream.computeBytesSize(9, framework_vertion_temp);
		}
		// The enum field 10 is counted here in the prefix and written last.
		codedOutputStream.writeUInt32NoTag(size + CodedOutputStream.computeEnumSize(10, install_origin));
		
		codedOutputStream.writeBytes(1, package_name_temp);
		codedOutputStream.writeBytes(2, vertion_name_temp);
		codedOutputStream.writeBytes(3, code_build_temp);
		
		// Writes nested field 5 by hand: the tag, the body length from sizeOfName, then its only
		// field, 1.
		codedOutputStream.writeTag(5, 2);
		codedOutputStream.writeUInt32NoTag(sizeOfName(code_vertion_temp));
		codedOutputStream.writeBytes(1, code_vertion_temp);
		
		codedOutputStream.writeBytes(6, instance_guid_temp);
		if (framework_vertion_temp != null)
		{
			codedOutputStream.writeBytes(8, UNITY_PLATFORM);
			codedOutputStream.writeBytes(9, framework_vertion_temp);
		}
		codedOutputStream.writeEnum(10, install_origin);
	}
	
	public static void writeSessionInfo(CodedOutputStream codedOutputStream, String lifetime_guid, String session_guid, boolean io) throws IOException
	{
		ByteString lifetime_guid_temp = ByteString.copyFromUtf8(lifetime_guid);
		ByteString session_guid_temp = ByteString.copyFromUtf8(session_guid);
		
		// Field 8 holds four fields that are always present, so its length is a plain sum; field 1
		// is always the enum value 3.
		codedOutputStream.writeTag(8, 2);
		codedOutputStream.writeUInt32NoTag(0
		+ CodedOutputStream.computeEnumSize(1, 3)
		+ CodedOutputStream.computeBytesSize(2, lifetime_guid_temp)
		+ CodedOutputStream.computeBytesSize(3, session_guid_temp)
		+ CodedOutputStream.computeBoolSize(4, io)
		);
		
		codedOutputStream.writeEnum(1, 3);
		
		codedOutputStream.writeBytes(2, lifetime_guid_temp);
		codedOutputStream.writeBytes(3, session_guid_temp);
		codedOutputStream.writeBool(4, io);
	}	
	
	/**
	 * Field 9. Model, manufacturer and model class are optional: a null string omits its field
	 * from both the size and the write.
	 */
	public static void writeDeviceInfo(CodedOutputStream cos, int arch, String model, int availableProcessors, long totalRam, long diskSpace, boolean crashedOnRooted, Map<DeviceIdentifierType, String> ids, int state, String manufacturer, String modelClass) throws IOException {
	    ByteString modelBytes = nullableBytes(model);
	    ByteString modelClassBytes = nullableBytes(modelClass);
	    ByteString manufacturerBytes = nullableBytes(manufacturer);
	    
	    cos.writeTag(9, 2);
	    int size = 0 + CodedOutputStream.computeEnumSize(3, arch);
	    if (modelBytes != null) {
	      size += CodedOutputStream.computeBytesSize(4, modelBytes);
	    }
	    size = size + CodedOutputStream
	      .computeUInt32Size(5, availableProcessors) + CodedOutputStream
	      .computeUInt64Size(6, totalRam) + CodedOutputStream
	      .computeUInt64Size(7, diskSpace) + CodedOutputStream
	      .computeBoolSize(10, crashedOnRooted);
	    if (ids != null) {
	      // Each identifier becomes a nested field 11, sized by sizeOfDeviceId, holding the type's
	      // protobufIndex as enum field 1 and the value as bytes field 2.
	      for (Map.Entry<DeviceIdentifierType, String> e : ids.entrySet()) {
	        int idValueSize = sizeOfDeviceId(e.getKey(), e.getValue());
	        size = size + CodedOutputStream.computeTagSize(11) + CodedOutputStream.computeUInt32SizeNoTag(idValueSize) + idValueSize;
	      }
	    }
	    
	    size += CodedOutputStream.computeUInt32Size(12, state);
	    if (manufacturerBytes != null) {
	      size += CodedOutputStream.computeBytesSize(13, manufacturerBytes);
	    }
	    if (modelClassBytes != null) {
	      size += CodedOutputStream.computeBytesSize(14, modelClassBytes);
	    }
	    // The length prefix goes out only after every optional part has been counted.
	    cos.writeUInt32NoTag(size);
	    
	    cos.writeEnum(3, arch);
	    // Field 4 only when non-null, as counted in the size above.
	    if (modelBytes != null) {
	      cos.writeBytes(4, modelBytes);
	    }
	    cos.writeUInt32(5, availableProcessors);
	    cos.writeUInt64(6, totalRam);
	    cos.writeUInt64(7, diskSpace);
	    cos.writeBool(10, crashedOnRooted);
	    
	    // Null ids write no entries, as in the size loop.
	    if (ids != null) {
	      for (Map.Entry<DeviceIdentifierType, String> e : ids.entrySet()) {
	        cos.writeTag(11, 2);
	        cos.writeUInt32NoTag(sizeOfDeviceId(e.getKey(), e.getValue()));
	        cos.writeEnum(1, e.getKey().protobufIndex);
	        cos.writeBytes(2, ByteString.copyFromUtf8(e.getValue()));
	      }
	    }
	    
	    cos.writeUInt32(12, state);
	    if (manufacturerBytes != null) {
	      cos.writeBytes(13, manufacturerBytes);
	    }
	    if (modelClassBytes != null) {
	      cos.writeBytes(14, modelClassBytes);
	    }
	  }
	  
	  public static void writeIdentifiers(CodedOutputStream cos, String appBundleId, String executionId, String installationId) throws IOException {
	    // A null bundle id is written as an empty string, so field 1 is always present; null
	    // execution and installation ids drop fields 2 and 3.
	    ByteString appBundleIdBytes = ByteString.copyFromUtf8(appBundleId == null ? "" : appBundleId);
	    ByteString executionIdBytes = nullableBytes(executionId);
	    ByteString installationIdBytes = nullableBytes(installationId);
	    
	    int size = 0 + CodedOutputStream.computeBytesSize(1, appBundleIdBytes);
	    if (executionId != null) {
	      size += CodedOutputStream.computeBytesSize(2, executionIdBytes);
	    }
	    if (installationId != null) {
	      size += CodedOutputStream.computeBytesSize(3, installationIdBytes);
	    }
	    
	    // This is field 6. Here the size is computed before the tag, which leaves the output
	    // unchanged because sizing writes nothing to the stream.
	    cos.writeTag(6, 2);
	    cos.writeUInt32NoTag(size);
	    
	    cos.writeBytes(1, appBundleIdBytes);
	    if (executionId != null) {
	      cos.writeBytes(2, executionIdBytes);
	    }
	    if (installationId != null) {
	      cos.writeBytes(3, installationIdBytes);
	    }
	  }
	  
	  /**
	   * Writes the event as field 10: timestamp, type, nested event field 3, device state field 5
	   * and, when log bytes exist, log field 6. threads and threadStackTraces are read by matching
	   * index, so the list needs at least threads.length entries.
	   */
	  public static void writeEvent(CodedOutputStream cos, long timestamp, String type, ThrowableSnapshot throwable, Thread thread, StackTraceElement[] stacktrace, Thread[] threads, List<StackTraceElement[]> threadStackTraces, Map<String, String> customAttributes, LogBuffer log, ActivityManager.RunningAppProcessInfo process, int orientation, String exceptionChainJson, String uuid, Float batteryLevel, int batteryVelocity, boolean proximityOn, long ramUsed, long diskUsed) throws IOException {
	    ByteString exceptionChainBytes = ByteString.copyFromUtf8(exceptionChainJson);
	    // Hyphens are stripped from the uuid; a null uuid omits field 4 of the pair message.
	    ByteString uuidBytes = uuid == null ? null : ByteString.copyFromUtf8(uuid.replace("-", ""));
	    
	    ByteString logBytes = log.store.getLogBytes();
	    
	    if (logBytes == null) {
	      FabricLogs.getLogger().debug("CrashlyticsCore", "No log data to include with this event.");
	    }
	    
	    // clearLog runs right after the bytes are read and before anything is written, whether or
	    // not any bytes were found.
	    log.clearLog();
	    
	    cos.writeTag(10, 2);
	    
	    int size = 0 + CodedOutputStream.computeUInt64Size(1, timestamp);
	    
	    size = size + CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(type));
	    
	    // sizeOfEvent is computed again below, after tag 3; both calls must see the same arguments or the
	    // prefix will not match the bytes.
	    int eventSize = sizeOfEvent(throwable, thread, stacktrace, threads, threadStackTraces, 8, exceptionChainBytes, uuidBytes, customAttributes, process, orientation);
	    // Example of a nested cost: a 200-byte event body takes 1 tag byte plus 2 length bytes,
	    // because 200 needs a two-byte varint, so 203 bytes in all.
	    size = size + CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeUInt32SizeNoTag(eventSize) + eventSize;
	    
	    int deviceStateSize = sizeOfDeviceState(batteryLevel, batteryVelocity, proximityOn, orientation, ramUsed, diskUsed);
	    size = size + CodedOutputStream.computeTagSize(5) + CodedOutputStream.computeUInt32SizeNoTag(deviceStateSize) + deviceStateSize;
	    
	    if (logBytes != null) {
	      int payloadSize = CodedOutputStream.computeBytesSize(1, logBytes);
	      size = size + CodedOutputStream.computeTagSize(6) + CodedOutputStream.computeUInt32SizeNoTag(payloadSize) + payloadSize;
	    }
	    
	    cos.writeUInt32NoTag(size);
	    
	    cos.writeUInt64(1, timestamp);
	    cos.writeBytes(2, ByteString.copyFromUtf8(type));
	    cos.writeTag(3, 2);
	    cos.writeUInt32NoTag(sizeOfEvent(throwable, thread, stacktrace, threads, threadStackTraces, 8, exceptionChainBytes, uuidBytes, customAttributes, process, orientation));
	    // Field 1 inside the event holds the body: first the crashed thread with importance 4 and
	    // crashed frames, then each other thread with importance 0, then the throwable, meta and
	    // pair messages.
	    cos.writeTag(1, 2);
	    cos.writeUInt32NoTag(sizeOfEventBody(throwable, thread, stacktrace, threads, threadStackTraces, 8, exceptionChainBytes, uuidBytes));
	    writeThread(cos, thread, stacktrace, 4, true);
	    int stackTraceCount = threads.length;
	    for (int i = 0; i < stackTraceCount; i++) {
	      writeThread(cos, threads[i], threadStackTraces.get(i), 0, false);
	    }
	    // Writes the throwable as field 2, starting at depth 1 with at most 8 levels, the same
	    // values sizeOfEventBody passes to sizeOfThrowable.
	    writeThrowable(cos, throwable, 1, 8, 2);
	    // Fixed meta message: two "0" strings and a zero uint64, matching sizeOfEmptyMeta.
	    cos.writeTag(3, 2);
	    cos.writeUInt32NoTag(sizeOfEmptyMeta());
	    cos.writeBytes(1, VALUE_ZERO);
	    
	    cos.writeBytes(2, VALUE_ZERO);
	    
	    cos.writeUInt64(3, 0L);
	    // Pair message: two zero uint64 fields, the exception chain bytes and the optional uuid,
	    // sized by sizeOfPair.
	    cos.writeTag(4, 2);
	    cos.writeUInt32NoTag(sizeOfPair(exceptionChainBytes, uuidBytes));
	    
	    cos.writeUInt64(1, 0L);
	    
	    cos.writeUInt64(2, 0L);
	    
	    cos.writeBytes(3, exceptionChainBytes);
	    if (uuidBytes != null) {
	      cos.writeBytes(4, uuidBytes);
	    }
	    

	    // Each attribute is a nested field 2 holding key and value; a null value goes out as an
	    // empty string, as sizeOfKeyValue assumes.
	    if ((customAttributes != null) && (!customAttributes.isEmpty())) {
	      for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
	        cos.writeTag(2, 2);
	        cos.writeUInt32NoTag(sizeOfKeyValue(entry.getKey(), entry.getValue()));
	        cos.writeBytes(1, ByteString.copyFromUtf8(entry.getKey()));
	        
	        String value = entry.getValue();
	        if (value == null) {
	          value = "";
	        }
	        cos.writeBytes(2, ByteString.copyFromUtf8(value));
	      }
	    }
	    

	    // Field 3 is true when the process is not in the foreground; it is absent when process is
	    // null, as in sizeOfEvent.
	    if (process != null)
	    {

	      cos.writeBool(3, process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
	    }
	    
	    // Orientation appears twice, as field 4 of the event and again as field 4 of the device
	    // state.
	    cos.writeUInt32(4, orientation);
	    
	    cos.writeTag(5, 2);
	    cos.writeUInt32NoTag(sizeOfDeviceState(batteryLevel, batteryVelocity, proximityOn, orientation, ramUsed, diskUsed));
	    if (batteryLevel != null)
	    {

	      float f = batteryLevel.floatValue();
	      // Wire type 5 is fixed32: the float's raw bits go out low byte first, the same 4 bytes
	      // computeFloatSize counts. Example: 1.0f has bits 0x3F800000 and is written as 00 00 80
	      // 3F.
	      cos.writeTag(1, 5);
	      int value = Float.floatToRawIntBits(f);
	      cos.writeRawByte(value & 0xFF);
	      cos.writeRawByte(value >> 8 & 0xFF);
	      cos.writeRawByte(value >> 16 & 0xFF);
	      cos.writeRawByte(value >>> 24);
	    }
	    
	    // Wire type 0 with zigzag encoding, matching computeSInt32Size: -1 encodes as 1 and 1 as
	    // 2, so small negative rates stay one byte long.
	    cos.writeTag(2, 0);
	    cos.writeUInt32NoTag(CodedOutputStream.encodeZigZag32(batteryVelocity));
	    
	    cos.writeBool(3, proximityOn);
	    
	    cos.writeUInt32(4, orientation);
	    
	    cos.writeUInt64(5, ramUsed);
	    
	    cos.writeUInt64(6, diskUsed);
	    
	    if (logBytes != null) {
	      // Log section: a nested message whose only field is bytes field 1.
	      cos.writeTag(6, 2);
	      cos.writeUInt32NoTag(CodedOutputStream.computeBytesSize(1, logBytes));
	      cos.writeBytes(1, logBytes);
	    }
	  }
	  
	  /**
	   * The length prefix is computed from the same depth the writer recurses with.
	   */
	  private static void writeThrowable(CodedOutputStream cos, ThrowableSnapshot t, int depth, int maxDepth, int tag) throws IOException {
	    cos.writeTag(tag, 2);
	    cos.writeUInt32NoTag(sizeOfThrowable(t, depth, maxDepth));
	    // The class name is always field 1, and the message is field 3 only when non-null, exactly
	    // as sizeOfThrowable counts them.
	    cos.writeBytes(1, ByteString.copyFromUtf8(t.className));
	    
	    if (t.message != null) {
	      cos.writeBytes(3, ByteString.copyFromUtf8(t.message));
	    }
	    
	    // Every frame is written as field 4 and marked as crashed.
	    StackTraceElement[] stacktrace = t.stackTrace;int i = 0; for (int i1 = stacktrace.length; i < i1; i++) {
	      StackTraceElement element = stacktrace[i];
	      writeFrame(cos, 4, element, true);
	    }
	    
	    if (t.cause != null) {
	      // Causes nest as field 6 inside their parent until depth reaches maxDepth.
	      if (depth < maxDepth) {
	        writeThrowable(cos, t.cause, depth + 1, maxDepth, 6);
	      } else {
	        // Past the limit, field 7 holds how many causes remain. Example: a chain of 10
	        // starting at depth 1 with maxDepth 8 writes levels 1 to 8, and level 8 records 2.
	        int truncatedDepth = 0;
	        ThrowableSnapshot cause = t.cause;
	        for (; cause != null; truncatedDepth++) {
	          cause = cause.cause;
	        }
	        cos.writeUInt32(7, truncatedDepth);
	      }
	    }
	  }
	  
	  /**
	   * Thread message, always field 1 within the event body: the name, the importance, then each
	   * frame as field 3 carrying the caller's crashed flag.
	   */
	  private static void writeThread(CodedOutputStream cos, Thread thread, StackTraceElement[] stacktrace, int importance, boolean crashed) throws IOException
	  {
	    cos.writeTag(1, 2);
	    cos.writeUInt32NoTag(sizeOfThread(thread, stacktrace, importance, crashed));
	    cos.writeBytes(1, ByteString.copyFromUtf8(thread.getName()));
	    cos.writeUInt32(2, importance);
	    for (StackTraceElement element : stacktrace) {
	      writeFrame(cos, 3, element, crashed);
	    }
	  }
	  
	  private static void writeFrame(CodedOutputStream cos, int tag, StackTraceElement frame, boolean crashed) throws IOException
	  {
	    // The tag comes from the caller: 3 inside a thread, 4 inside a throwable.
	    cos.writeTag(tag, 2);
	    cos.writeUInt32NoTag(sizeOfFrame(frame, crashed));
	    if (frame.isNativeMethod()) {
	      cos.writeUInt64(1, (long) Math.max(frame.getLineNumber(), 0));
	    } else {
	      cos.writeUInt64(1, 0L);
	    }
	    // Field 2 joins class and method into "Class.method".
	    cos.writeBytes(2, ByteString.copyFromUtf8(frame.getClassName() + "." + frame.getMethodName()));
	    
	    if (frame.getFileName() != null) {
	      cos.writeBytes(3, ByteString.copyFromUtf8(frame.getFileName()));
	    }
	    
	    // Field 4 carries the line only for non-native frames with a positive line number;
	    // otherwise it is omitted, as in sizeOfFrame.
	    if ((!frame.isNativeMethod()) && (frame.getLineNumber() > 0)) {
	      cos.writeUInt64(4, (long) frame.getLineNumber());
	    }
	    
	    cos.writeUInt32(5, crashed ? 4 : 0);
	  }
	  
	  /**
	   * Null stays null, so callers can test whether to emit the optional field.
	   */
	  private static ByteString nullableBytes(String input) {
	    return input == null ? null : ByteString.copyFromUtf8(input);
	  }
	  
	  /**
	   * Body size of a one-field message holding bytes field 1, used for field 5 of the app info.
	   */
	  private static int sizeOfName(ByteString name) {
	    return 0 + CodedOutputStream.computeBytesSize(1, name);
	  }
	  
	  /**
	   * Body size of one device identifier entry, as written in writeDeviceInfo's field 11 loop.
	   */
	  private static int sizeOfDeviceId(DeviceIdentifierType type, String value) {
	    return CodedOutputStream.computeEnumSize(1, type.protobufIndex) + CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(value));
	  }
	  
	  /**
	   * Each zero uint64 field costs 2 bytes (a tag and a one-byte varint), so the fixed part is 4
	   * bytes plus the name field.
	   */
	  private static int sizeOfPair(ByteString name, ByteString value) {
	    int result = 0 + CodedOutputStream.computeUInt64Size(1, 0L) + CodedOutputStream.computeUInt64Size(2, 0L) + CodedOutputStream.computeBytesSize(3, name);
	    
	    if (value != null) {
	      result += CodedOutputStream.computeBytesSize(4, value);
	    }
	    
	    return result;
	  }
	  
	  /**
	   * Measures the event message under writeEvent's field 3: the body, each attribute, the
	   * optional foreground flag and the orientation.
	   */
	  private static int sizeOfEvent(ThrowableSnapshot t, Thread thread, StackTraceElement[] traceElements, Thread[] threads, List<StackTraceElement[]> listTraces, int maxChainDepth, ByteString exceptionName, ByteString exceptionUid, Map<String, String> customAttributes, ActivityManager.RunningAppProcessInfo process, int orientation) {
	    int size = 0;
	    int eventSize = sizeOfEventBody(t, thread, traceElements, threads, listTraces, maxChainDepth, exceptionName, exceptionUid);
	    size = size + CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeUInt32SizeNoTag(eventSize) + eventSize;
	    if (customAttributes != null) {
	      for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
	        int keysSize = sizeOfKeyValue(entry.getKey(), entry.getValue());
	        size = size + CodedOutputStream.computeTagSize(2) + CodedOutputStream.computeUInt32SizeNoTag(keysSize) + keysSize;
	      }
	    }
	    
	    if (process != null) {
	      size += CodedOutputStream.computeBoolSize(3, process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
	    }
	    
	    size += CodedOutputStream.computeUInt32Size(4, orientation);
	    return size;
	  }
	  
	  /**
	   * Measures the event body under field 1: every thread, the throwable chain, and the meta and
	   * pair messages, each with its tag and length prefix.
	   */
	  private static int sizeOfEventBody(ThrowableSnapshot t, Thread thread, StackTraceElement[] traceElement, Thread[] threads, List<StackTraceElement[]> listTraces, int maxChainDepth, ByteString exceptionName, ByteString exceptionUid) {
	    int size = 0;
	    int allThreadsSize = sizeOfThread(thread, traceElement, 4, true);
	    size = size + CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeUInt32SizeNoTag(allThreadsSize) + allThreadsSize;
	    int stackTraceCount = threads.length;
	    for (int i = 0; i < stackTraceCount; i++) {
	      int threadsSize = sizeOfThread(threads[i], listTraces.get(i), 0, false);
	      
	      size = size + CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeUInt32SizeNoTag(threadsSize) + threadsSize;
	    }
	    int throwableSize = sizeOfThrowable(t, 1, maxChainDepth);
	    size = size + CodedOutputStream.computeTagSize(2) + CodedOutputStream.computeUInt32SizeNoTag(throwableSize) + throwableSize;
	    int metaSize = sizeOfEmptyMeta();
	    size = size + CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeUInt32SizeNoTag(metaSize) + metaSize;
	    
	    int pairSize = sizeOfPair(exceptionName, exceptionUid);
	    size = size + CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeUInt32SizeNoTag(pairSize) + pairSize;
	    return size;
	  }
	  
	  private static int sizeOfKeyValue(String key, String value) {
	    // Uses the same null-to-empty rule as the attribute writer.
	    return CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(key)) + CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(value == null ? "" : value));
	  }
	  
	  /**
	   * The order follows writeEvent's battery level, velocity, proximity, orientation, ram and
	   * disk.
	   */
	  private static int sizeOfDeviceState(Float batteryLevel, int batteryVelocity, boolean proximityOn, int orientation, long ramUsed, long diskUsed) {
	    int size = 0;
	    if (batteryLevel != null) {
	      // Omitted when batteryLevel is null; otherwise always 5 bytes, a tag plus a fixed32.
	      size += CodedOutputStream.computeFloatSize(1, batteryLevel.floatValue());
	    }
	    size += CodedOutputStream.computeSInt32Size(2, batteryVelocity);
	    
	    size += CodedOutputStream.computeBoolSize(3, proximityOn);
	    
	    size += CodedOutputStream.computeUInt32Size(4, orientation);
	    
	    size += CodedOutputStream.computeUInt64Size(5, ramUsed);
	    
	    size += CodedOutputStream.computeUInt64Size(6, diskUsed);
	    return size;
	  }
	  
	  /**
	   * Mirrors writeThrowable, including the depth limit and the field 7 count of the causes left
	   * beyond it.
	   */
	  private static int sizeOfThrowable(ThrowableSnapshot t, int depth, int maxDepth) {
	    int size = 0 + CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(t.className));
	    if (t.message != null) {
	      size += CodedOutputStream.computeBytesSize(3, ByteString.copyFromUtf8(t.message));
	    }
	    
	    StackTraceElement[] stackTrace = t.stackTrace;int i = 0; for (int j = stackTrace.length; i < j; i++) {
	      StackTraceElement element = stackTrace[i];
	      int frameSize = sizeOfFrame(element, true);
	      size = size + CodedOutputStream.computeTagSize(4) + CodedOutputStream.computeUInt32SizeNoTag(frameSize) + frameSize;
	    }
	    
	    if (t.cause != null) {
	      if (depth < maxDepth) {
	        int causeSize = sizeOfThrowable(t.cause, depth + 1, maxDepth);
	        size = size + CodedOutputStream.computeTagSize(6) + CodedOutputStream.computeUInt32SizeNoTag(causeSize) + causeSize;
	      } else {
	        int truncatedDepth = 0;
	        ThrowableSnapshot cause = t.cause;
	        for (; cause != null; truncatedDepth++) {
	          cause = cause.cause;
	        }
	        size += CodedOutputStream.computeUInt32Size(7, truncatedDepth);
	      }
	    }
	    return size;
	  }
	  
	  /**
	   * Always 8 bytes: each "0" bytes field costs 3 (tag, length and one byte) and the zero
	   * uint64 costs 2.
	   */
	  private static int sizeOfEmptyMeta() {
	    return 0 + CodedOutputStream.computeBytesSize(1, VALUE_ZERO)
	    
	      + CodedOutputStream.computeBytesSize(2, VALUE_ZERO)
	      + CodedOutputStream.computeUInt64Size(3, 0L);
	  }
	  
	  /**
	   * Mirrors writeThread: the name, the importance and each frame as a nested field 3.
	   */
	  private static int sizeOfThread(Thread thread, StackTraceElement[] traceElements, int importance, boolean crashed) {
	    int size = 0 + CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(thread.getName())) + CodedOutputStream.computeUInt32Size(2, importance);
	    for (StackTraceElement element : traceElements) {
	      int frameSize = sizeOfFrame(element, crashed);
	      size = size + CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeUInt32SizeNoTag(frameSize) + frameSize;
	    }
	    return size;
	  }
	  
	  /**
	   * Mirrors writeFrame field by field, with the same native-frame and line-number conditions.
	   */
	  private static int sizeOfFrame(StackTraceElement frame, boolean crashed) {
	    int size = 0;
	    if (frame.isNativeMethod()) {
	      size += CodedOutputStream.computeUInt64Size(1, (long) Math.max(frame.getLineNumber(), 0));
	    } else {
	      size += CodedOutputStream.computeUInt64Size(1, 0L);
	    }
	    size += CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(frame.getClassName() + "." + frame.getMethodName()));
	    
	    if (frame.getFileName() != null) {
	      size += CodedOutputStream.computeBytesSize(3, ByteString.copyFromUtf8(frame.getFileName()));
	    }
	    
	    if ((!frame.isNativeMethod()) && (frame.getLineNumber() > 0)) {
	      size += CodedOutputStream.computeUInt64Size(4, (long) frame.getLineNumber());
	    }
	    
	    size += CodedOutputStream.computeUInt32Size(5, crashed ? 2 : 0);
	    return size;
	  }
}
