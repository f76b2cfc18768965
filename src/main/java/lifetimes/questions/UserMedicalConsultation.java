/*
 * Serializable record of one medical consultation: who asked and how to reach them, age and sex,
 * the condition with its duration and cause, hospital and medication history, up to three
 * diagnosis and treatment entries, family history, the question itself and the reply held in
 * solution. Every field is private and reached through a plain getter and setter pair that does no
 * checking, so any value, null strings included, passes through unchanged. The int status takes
 * its codes from the nested consultationStatus constants.
 */
package lifetimes.questions;

import java.io.Serializable;

public class UserMedicalConsultation implements Serializable{


	/**
	 * Fixed stream identifier; changing it makes instances serialized earlier fail to deserialize
	 * into this class.
	 */
	private static final long serialVersionUID = -5372642747733632982L;
	private int id;
	private long uid;
	private String name;
	private String phone;
	private int age;
	private String sex;
	private String conditionDesc;
	private String durationTime;
	private String inducement;
	/**
	 * Stored as an int flag rather than a boolean; the setter accepts any int, so callers decide
	 * which values mean yes and no.
	 */
	private int isHospital;
	private String hospitalDesc;
	private String hospitalResult;
	/**
	 * Same int-flag form as isHospital, paired with medicationsDetail.
	 */
	private int isMedications;
	private String medicationsDetail;
	private String diagnosisTreat1;
	private String diagnosisTreat2;
	private String diagnosisTreat3;
	
	private String familyMedicalHistory;
	private String question;
	private long ctime;
	// see consultationStatus
	private int status;
	
	/**
	 * Accessors for eqs appear above its field declaration, which is legal in Java because fields
	 * are visible throughout the class body.
	 */
	public String getEqs() {
		return eqs;
	}
	public void setEqs(String eqs) {
		this.eqs = eqs;
	}
	private String solution;
	private long utime; 
	/**
	 * Read and written only through getEqs and setEqs; nothing here derives it from the other
	 * fields.
	 */
	private String eqs;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getConditionDesc() {
		return conditionDesc;
	}
	public void setConditionDesc(String conditionDesc) {
		this.conditionDesc = conditionDesc;
	}
	public String getDurationTime() {
		return durationTime;
	}
	public void setDurationTime(String durationTime) {
		this.durationTime = durationTime;
	}
	public String getInducement() {
		return inducement;
	}
	public void setInducement(String inducement) {
		this.inducement = inducement;
	}
	public int getIsHospital() {
		return isHospital;
	}
	public void setIsHospital(int isHospital) {
		this.isHospital = isHospital;
	}
	public String getHospitalDesc() {
		return hospitalDesc;
	}
	public void setHospitalDesc(String hospitalDesc) {
		this.hospitalDesc = hospitalDesc;
	}
	public String getHospitalResult() {
		return hospitalResult;
	}
	public void setHospitalResult(String hospitalResult) {
		this.hospitalResult = hospitalResult;
	}
	public int getIsMedications() {
		return isMedications;
	}
	public void setIsMedications(int isMedications) {
		this.isMedications = isMedications;
	}
	public String getMedicationsDetail() {
		return medicationsDetail;
	}
	public void setMedicationsDetail(String medicationsDetail) {
		this.medicationsDetail = medicationsDetail;
	}
	public String getDiagnosisTreat1() {
		return diagnosisTreat1;
	}
	public void setDiagnosisTreat1(String diagnosisTreat1) {
		this.diagnosisTreat1 = diagnosisTreat1;
	}
	public String getDiagnosisTreat2() {
		return diagnosisTreat2;
	}
	public void setDiagnosisTreat2(String diagnosisTreat2) {
		this.diagnosisTreat2 = diagnosisTreat2;
	}
	public String getDiagnosisTreat3() {
		return diagnosisTreat3;
	}
	public void setDiagnosisTreat3(String diagnosisTreat3) {
		this.diagnosisTreat3 = diagnosisTreat3;
	}
	public String getFamilyMedicalHistory() {
		return familyMedicalHistory;
	}
	public void setFamilyMedicalHistory(String familyMedicalHistory) {
		this.familyMedicalHistory = familyMedicalHistory;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public long getCtime() {
		return ctime;
	}
	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
	public int getStatus() {
		return status;
	}
	/**
	 * Any int is accepted; nothing here restricts it to the consultationStatus codes.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	public String getSolution() {
		return solution;
	}
	public void setSolution(String solution) {
		this.solution = solution;
	}
	public long getUtime() {
		return utime;
	}
	public void setUtime(long utime) {
		this.utime = utime;
	}
	/**
	 * Interface used only as a holder of int constants for status; all (-1) lies outside the 0 to
	 * 2 range of the other three codes.
	 */
	public interface consultationStatus{
		public static final int all = -1;
		public static final int untreated = 0;
		public static final int treated = 1;
		public static final int discard = 2;
	}
	
}
