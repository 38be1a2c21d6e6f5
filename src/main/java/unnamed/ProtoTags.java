/*
 * Builds a protobuf wire tag: makeTag(7, 2) is 7<<3|2 = 58.
 */
package unnamed;

public final class ProtoTags
{
	public static int makeTag(int fieldNumber, int wireType)
	{
		return fieldNumber << 3 | wireType;
	}
}
