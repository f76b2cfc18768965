package code.samsung;

/**
 * Stand-in for the store app's IMSUtil, with which that app encrypts the licence extras it hands
 * to the viewer (SToolbar). The algorithm and key are the store app's and are not here: decrypt
 * decodes nothing and always throws, so the viewer's own fallback takes the extras as given.
 */
public class IMSUtil {

	public static String decrypt(String text) throws Exception {
		throw new Exception("IMSUtil: no decoder here");
	}
}
