/*
 * Lists the five-digit page identifiers that PingBackBean carries as source, current and target,
 * written to JSON as b2, b3 and b4; PingBackThread uses P01108 and P01107. Several pages also have
 * a lowercase-p alias that refers to the same string, and a few exist only under a lowercase name.
 */
package viva.reader.pingback;

public class ReportPageID {

	/**
	 * Kept as strings so the leading zero survives. Written as a Java int literal, 01100 would be
	 * read as octal and equal 576.
	 */
	public static final String P01100 = "01100";
	public static final String P01101 = "01101";
	public static final String P01102 = "01102";
	public static final String P01103 = "01103";
	public static final String P01104 = "01104";
	public static final String P01105 = "01105";
	public static final String P01106 = "01106";
	public static final String P01107 = "01107";
	public static final String P01108 = "01108";
	public static final String P01109 = "01109";
	public static final String P01110 = "01110";
	public static final String P01111 = "01111";
	public static final String P01112 = "01112";
	public static final String P01113 = "01113";
	public static final String P01114 = "01114";
	public static final String P01115 = "01115";
	public static final String P01116 = "01116";
	public static final String P01117 = "01117";
	/**
	 * p01117 is assigned from P01117, so both names yield "01117" and produce identical JSON;
	 * changing P01117's literal changes both.
	 */
	public static final String p01117 = P01117;
	public static final String P01118 = "01118";
	public static final String P01119 = "01119";
	public static final String P01120 = "01120";
	public static final String P01121 = "01121";
	public static final String P01122 = "01122";
	public static final String p01122 = P01122;
	public static final String P01123 = "01123";
	public static final String p01123 = P01123;
	public static final String P01124 = "01124";
	public static final String P01125 = "01125";
	public static final String p01125 = P01125;
	public static final String P01126 = "01126";
	public static final String P01127 = "01127";
	public static final String P01128 = "01128";
	public static final String P01129 = "01129";
	public static final String p01129 = P01129;
	public static final String P01130 = "01130";
	public static final String p01130 = P01130;
	public static final String P01131 = "01131";
	public static final String p01131 = P01131;
	public static final String P01132 = "01132";
	public static final String p01132 = P01132;
	public static final String P01133 = "01133";
	public static final String P01134 = "01134";
	public static final String P01135 = "01135";
	public static final String P01136 = "01136";
	public static final String P01137 = "01137";
	public static final String p01137 = P01137;
	public static final String P01138 = "01138";
	public static final String P01139 = "01139";
	public static final String P01140 = "01140";
	public static final String P01141 = "01141";
	public static final String P01142 = "01142";
	public static final String P01143 = "01143";
	public static final String P01144 = "01144";
	public static final String P01145 = "01145";
	public static final String P01146 = "01146";
	
	/**
	 * Values skip 01148, 01149 and 01154 here, so not every five-digit prefix in ReportID has a
	 * page constant.
	 */
	public static final String P01147 = "01147";
	public static final String P01150 = "01150";
	public static final String P01151 = "01151";
	public static final String P01152 = "01152";
	/**
	 * p01153 exists only under its lowercase name, with its own literal, unlike the aliases above,
	 * so code must refer to it as p01153.
	 */
	public static final String p01153 = "01153";
	public static final String P01155 = "01155";
	
	public static final String P01164 = "01164";
	public static final String P01165 = "01165";
	public static final String P01166 = "01166";
	public static final String P01167 = "01167";
	public static final String P01168 = "01168";
	public static final String P01169 = "01169";
	/**
	 * The list jumps from P01169 to P01174; 01170 to 01173 have no constant.
	 */
	public static final String P01174 = "01174";
	public static final String P01175 = "01175";
	public static final String P01176 = "01176";
	public static final String P01177 = "01177";
	public static final String P01178 = "01178";
	public static final String P01179 = "01179";
	public static final String P01180 = "01180";
	public static final String P01181 = "01181";
	public static final String P01182 = "01182";
	public static final String P01183 = "01183";
	
	/**
	 * These lowercase-only names, 01156 to 01163, come after 01183 in the file, but declaration
	 * order does not affect their values, which fall between P01155 and P01164.
	 */
	public static final String p01156 = "01156";
	public static final String p01157 = "01157";
	public static final String p01158 = "01158";
	public static final String p01159 = "01159";
	public static final String p01160 = "01160";
	public static final String p01161 = "01161";
	public static final String p01162 = "01162";
	public static final String p01163 = "01163";
	
	
}
