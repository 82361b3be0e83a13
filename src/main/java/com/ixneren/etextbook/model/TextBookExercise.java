/*
 * One exercise as fastjson reads it and as it is stored locally. It holds where the exercise sits
 * in the course, its title, its right answer, its tips and its bookkeeping fields. fastjson fills
 * it through the setters, so each key in the answer must match a property name here. Every field
 * is a plain value with no checks, and an absent key leaves numbers at 0 and strings at null.
 */
package com.ixneren.etextbook.model;

/**
 * 练习题 (table textbook_exercise), bound by fastjson from the exercise list; knowledge is the
 * joined knowledge text.
 */
public class TextBookExercise {
	private int id;
	private String creatorName;
	/**
	 * A float, so fractional values such as 1.5 are kept.
	 */
	private float referenceTime;
	/**
	 * Stored as text, not as a number, so callers parse it before doing any arithmetic.
	 */
	private String score;
	private String studySection;
	/**
	 * grade and term are 0 when the answer leaves them out.
	 */
	private int grade;
	private int term;
	private String knowledgeCode;
	private String knowledge;
	private String courseCode;
	private String exerciseCode;
	private String chapter;
	private String section;
	/**
	 * Text, like chapter and section.
	 */
	private String classIndex;
	private String title;
	/**
	 * Kept as text, so comparing two values orders them by character. For example, "10" sorts
	 * before "2".
	 */
	private String orderIndex;
	private String difficulty;
	/**
	 * An int code whose meanings are not set in this class.
	 */
	private int type;
	private String rightAnswer;
	private int status;
	private String remark;
	private String createTime;
	/**
	 * The bean property here is lastupdatetime, all in lower case, unlike lastUpdateTime in
	 * ExercisePage and ExerciseState. A JSON key has to match this spelling.
	 */
	private String lastupdatetime;
	private String answerTips;
	private String studyTips;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public float getReferenceTime() {
		return referenceTime;
	}

	public void setReferenceTime(float referenceTime) {
		this.referenceTime = referenceTime;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getStudySection() {
		return studySection;
	}

	public void setStudySection(String studySection) {
		this.studySection = studySection;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getTerm() {
		return term;
	}

	public void setTerm(int term) {
		this.term = term;
	}

	public String getKnowledgeCode() {
		return knowledgeCode;
	}

	public void setKnowledgeCode(String knowledgeCode) {
		this.knowledgeCode = knowledgeCode;
	}

	public String getKnowledge() {
		return knowledge;
	}

	public void setKnowledge(String knowledge) {
		this.knowledge = knowledge;
	}

	public String getCourseCode() {
		return courseCode;
	}

	public void setCourseCode(String courseCode) {
		this.courseCode = courseCode;
	}

	public String getExerciseCode() {
		return exerciseCode;
	}

	public void setExerciseCode(String exerciseCode) {
		this.exerciseCode = exerciseCode;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getClassIndex() {
		return classIndex;
	}

	public void setClassIndex(String classIndex) {
		this.classIndex = classIndex;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(String orderIndex) {
		this.orderIndex = orderIndex;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLastupdatetime() {
		return lastupdatetime;
	}

	public void setLastupdatetime(String lastupdatetime) {
		this.lastupdatetime = lastupdatetime;
	}

	public String getAnswerTips() {
		return answerTips;
	}

	public void setAnswerTips(String answerTips) {
		this.answerTips = answerTips;
	}

	public String getStudyTips() {
		return studyTips;
	}

	public void setStudyTips(String studyTips) {
		this.studyTips = studyTips;
	}
}
