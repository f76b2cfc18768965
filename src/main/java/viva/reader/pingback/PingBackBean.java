/*
 * Holds one tracking event: trace id, source, current and target strings, a creation time, and
 * optional extras that PingBackUtil turns into one JSON record.
 */
package viva.reader.pingback;

public class PingBackBean {
	private String trace_id;
	private String source;
	private String current;
	private String target;
	private long stamp;
	private PingBackExtra jsonBeanExtra;
	public PingBackBean(String trace_id, String source,
			String current, String target) {
		super();
		// Null arguments become "", so the JSON fields b1 to b4 always hold strings and never JSON
		// null.
		this.trace_id = trace_id==null?"":trace_id;
		this.source = source==null?"":source;
		this.current = current==null?"":current;
		this.target = target==null?"":target;
		// The time is fixed when the bean is built, not when PingBackUtil writes it.
		this.stamp = System.currentTimeMillis();
	}
	public String getTrace_id() {
		return trace_id;
	}
	public String getSource() {
		return source;
	}
	public String getCurrent() {
		return current;
	}
	public String getTarget() {
		return target;
	}
	public long getStamp() {
		return stamp;
	}
	
	public PingBackExtra getJsonBeanExtra() {
		return jsonBeanExtra;
	}
	public void setJsonBeanExtra(PingBackExtra jsonBeanExtra) {
		this.jsonBeanExtra = jsonBeanExtra;
	}
}
