package viva.reader.magazine.oldmag;

/** A hot spot on an old-format page: a rectangle and the action a tap on it takes. */
public class ZineFocus extends ZineObjectSimple {
	/** Action: go to the page that a ZineSkip names. */
	public static final int ACTION_SKIP = 6080;
	/** Action: open the link that a ZineString holds. */
	public static final int ACTION_LINK = 6082;

	/**
	 * Corners of the tap area as set from the page data; nothing here checks that x1 < x2 or y1 <
	 * y2.
	 */
	int x1, y1, x2, y2;
	int actionType;
	int[] actionIndex;
	/**
	 * Stays -1 unless readResource runs with a skip action and a non-null index.
	 */
	int skipTo = -1;
	String link;

	public void setX1(int x1) {
		this.x1 = x1;
	}

	public void setY1(int y1) {
		this.y1 = y1;
	}

	public void setX2(int x2) {
		this.x2 = x2;
	}

	public void setY2(int y2) {
		this.y2 = y2;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public void setActionIndex(int[] actionIndex) {
		this.actionIndex = actionIndex;
	}

	/** Reads the target of the action: the page tag of a skip, the address of a link. */
	public void readResource(VMagReader reader) {
		// With no index there is nothing to read, so skipTo stays -1 and link stays null.
		if (actionIndex == null) {
			return;
		}
		if (actionType == ACTION_SKIP) {
			ZineSkip skip = new ZineSkip();
			skip.setIndex(actionIndex);
			skipTo = skip.getSkipPage(reader);
		} else if (actionType == ACTION_LINK) {
			ZineString string = new ZineString();
			string.setIndex(actionIndex);
			link = string.getString(reader);
		}
	}
}
