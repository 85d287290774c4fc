/*
 * Describes one driving record shown in a pop-up, where the record type selects a drawable, an
 * image file name and string-resource ids for title, subtitle, message and name. Either
 * constructor fixes the type and then calls buildRecordByType to fill those resource fields; a
 * numeric id is first mapped through getRecordTypeById. The fields are therefore set once at
 * construction, though setters can override them later. The static getImageFromEventRecord maps
 * the same numeric ids straight to a drawable without building an object. The punctuation value is
 * held separately and only set by callers.
 */
package com.dalnetix.drivesmart.model;

import com.dalnetix.drivesmart.de.R;

import java.io.Serializable;

public class Record implements Serializable{
	
	private int recordImage;
	private int title;
	private int subtitle;
	private int text;
	private int name;
	private String imageName;
	private double recordPunctuation;
	
	private RecordTypes recordType;
	
	/**
	 * Numeric ids accepted by the int constructor and by getImageFromEventRecord. Their order
	 * differs from the enum: id 1 is RecordScorePoints while the enum starts with
	 * RecordExperiencePoints, so enum ordinals cannot stand in for these ids.
	 */
	public static final int RECORD_ID_GLOBAL_SCORE = 1;
	public static final int RECORD_ID_BEST_ACCELERATION = 2;
	public static final int RECORD_ID_BEST_BREAK = 3;
	public static final int RECORD_ID_BEST_TURN = 4;
	public static final int RECORD_ID_BEST_DISTANCE = 5;
	public static final int RECORD_ID_EXPERIENCE = 6;
	

	public enum RecordTypes{
		RecordExperiencePoints, RecordScorePoints, RecordAcceleration, RecordBrake, RecordTurn, RecordDistance
	}
	
	/**
	 * An id outside 1–6 does not fail: getRecordTypeById falls back to RecordScorePoints, so new
	 * Record(99) builds the global-score record.
	 */
	public Record(int recordId){
		recordType = getRecordTypeById(recordId);
		buildRecordByType();
	}
	
	public Record(RecordTypes recordType){
		this.recordType = recordType;
		buildRecordByType();
	}

	/**
	 * Creates the record type based on the id
	 * @param recordId
	 * @return a RecordTypes object
	 */
	private RecordTypes getRecordTypeById(int recordId) {
		RecordTypes type;
		switch (recordId) {
		case RECORD_ID_GLOBAL_SCORE:
			type = RecordTypes.RecordScorePoints;
			break;
		case RECORD_ID_BEST_BREAK:
			type = RecordTypes.RecordBrake;
			break;
		case RECORD_ID_BEST_ACCELERATION:
			type = RecordTypes.RecordAcceleration;
			break;
		case RECORD_ID_BEST_TURN:
			type = RecordTypes.RecordTurn;
			break;
		case RECORD_ID_BEST_DISTANCE:
			type = RecordTypes.RecordDistance;
			break;
		case RECORD_ID_EXPERIENCE:
			type = RecordTypes.RecordExperiencePoints;
			break;
		// Unknown ids default to the score type, whereas getImageFromEventRecord returns -1 for
		// the same ids.
		default:
			type = RecordTypes.RecordScorePoints;
			break;
		}
		
		return type;
	}
	
	/**
	 * Take the corresponding strings and images based on the record type
	 */
	private void buildRecordByType(){
		switch (recordType) {
		case RecordExperiencePoints:
			recordImage = R.drawable.record_xp;		
			imageName = "record_xp.png";
			title = R.string.record_pop_up_title;
			subtitle = R.string.record_pop_up_subtitle_xp_points;
			text = R.string.record_pop_up_message_xp_points;
			name = R.string.record_pop_up_name_xp_points;
			break;
		case RecordScorePoints:
			recordImage = R.drawable.record_tripscore;
			imageName = "record_tripscore.png";
			title = R.string.record_pop_up_title;
			subtitle = R.string.record_pop_up_subtitle_global_score;
			text = R.string.record_pop_up_message_global_score;
			name = R.string.record_pop_up_name_global_score;
			break;
		// The acceleration, brake and turn types share one image and one name resource and never
		// assign subtitle or text, so both stay 0 unless a caller sets them.
		case RecordAcceleration:
			recordImage = R.drawable.record_acc_bra_turn;		
			imageName = "record_acc_bra_turn.png";
			title = R.string.record_pop_up_title;
			name = R.string.record_pop_up_name_1_score;
			break;
		case RecordBrake:
			recordImage = R.drawable.record_acc_bra_turn;			
			imageName = "record_acc_bra_turn.png";
			title = R.string.record_pop_up_title;
			name = R.string.record_pop_up_name_1_score;
			break;
		case RecordTurn:
			recordImage = R.drawable.record_acc_bra_turn;
			imageName = "record_acc_bra_turn.png";
			title = R.string.record_pop_up_title;
			name = R.string.record_pop_up_name_1_score;
			break;
		case RecordDistance:
			recordImage = R.drawable.record_distance;
			imageName = "record_distance.png";
			title = R.string.record_pop_up_title;
			subtitle = R.string.record_pop_up_subtitle_distance;
			text = R.string.record_pop_up_message_distance;
			name = R.string.record_pop_up_name_distance;
			break;

		// No enum constant reaches this branch, since each has its own case. A null type passed to
		// the enum constructor throws NullPointerException at the switch instead of landing here.
		default:
			break;
		}
	}
	
	/**
	 * Returns the Image from an idRecord passed by parameter
	 * @param idRecord
	 */
	public static int getImageFromEventRecord(int idRecord){
		// Every branch below reassigns this value. The default branch yields -1 for ids outside
		// 1–6, so callers must treat -1 as no image rather than pass it on as a drawable id.
		int imageRecord = R.drawable.record_acc_bra_turn;
		switch (idRecord) {
		case RECORD_ID_GLOBAL_SCORE:
			imageRecord = R.drawable.record_tripscore;
			break;
		case RECORD_ID_BEST_BREAK:
			imageRecord = R.drawable.record_acc_bra_turn;			
			break;
		case RECORD_ID_BEST_ACCELERATION:
			imageRecord = R.drawable.record_acc_bra_turn;			
			break;
		case RECORD_ID_BEST_TURN:
			imageRecord = R.drawable.record_acc_bra_turn;			
			break;
		case RECORD_ID_BEST_DISTANCE:
			imageRecord = R.drawable.record_distance;			
			break;
		case RECORD_ID_EXPERIENCE:
			imageRecord = R.drawable.record_xp;			
			break;
		default:
			imageRecord = -1;
			break;
		}
		return imageRecord;
	}

	public RecordTypes getRecordType() {
		return recordType;
	}

	public int getRecordImage() {
		return recordImage;
	}
	
	/**
	 * Starts at 0.0; nothing in this class computes it, so it holds only what setRecordPunctuation
	 * stored.
	 */
	public double getRecordPunctuation() {
		return recordPunctuation;
	}

	public void setRecordPunctuation(double recordPunctuation) {
		this.recordPunctuation = recordPunctuation;
	}

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public int getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(int subtitle) {
		this.subtitle = subtitle;
	}

	public int getText() {
		return text;
	}

	public void setText(int text) {
		this.text = text;
	}

	public int getName() {
		return name;
	}

	public void setName(int name) {
		this.name = name;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
