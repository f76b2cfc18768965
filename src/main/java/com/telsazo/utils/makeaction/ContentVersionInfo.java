package com.telsazo.utils.makeaction;

/**
 * Version log용 Class
 * 2.x, 3.x의 변경사항 History들이 추가되는 것이 아니라 4.x의 변경사항 history가 작성됨  
 */
public class ContentVersionInfo {
	/**
	 * Entries hold the content format version and what changed in it, and only 4.x changes are
	 * listed.
	 */
	private String[] version = {
			"4.001 : Animation의 Delay를 1/100초에서 1/1000초로 수정",
		"4.040 : Popup 및 Hotspot안에 Child로 동영상이 들어 있을 때 상대 좌표로 계산하도록 수정",
	};
}
