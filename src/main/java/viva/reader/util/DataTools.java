package viva.reader.util;

public class DataTools {

	/**
	 * The subscription id of a block/channel id: the part before the first "_" of an "id_type"
	 * value, or the whole value.
	 */
	public static String getSubId(String id) {
		if (id == null) {
			return null;
		}
		// "12_3" gives "12". A value without "_" such as "12" comes back whole.
		int index = id.indexOf('_');
		return index < 0 ? id : id.substring(0, index);
	}
}
