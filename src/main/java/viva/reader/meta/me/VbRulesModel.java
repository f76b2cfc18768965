/*
 * Carries three strings, title, vb_add and exe_add, all set by the one constructor and exposed
 * both as public fields and through getters and setters; no value is checked or converted.
 */
package viva.reader.meta.me;

public class VbRulesModel {
	public String title;
	public String vb_add;
	public String exe_add;
	
	public VbRulesModel(String title,String vb_add,String exe_add){
		this.title = title;
		this.vb_add = vb_add;
		this.exe_add = exe_add;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVb_add() {
		return vb_add;
	}

	public void setVb_add(String vb_add) {
		this.vb_add = vb_add;
	}

	public String getExe_add() {
		return exe_add;
	}

	public void setExe_add(String exe_add) {
		this.exe_add = exe_add;
	}
}
