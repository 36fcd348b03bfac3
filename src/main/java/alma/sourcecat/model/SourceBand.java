/*
 * Holds one band of a source: the range and values fixed by the constructor, plus an update
 * comment, user and date set afterwards through setters. toString is the only reader of the
 * fields.
 */
package alma.sourcecat.model;

import java.util.Date;

/**
 * One band of a source: the source's values in one frequency range.
 */
public class SourceBand {

	private final int id;
	private final int rangeId;
	private final Double frequencyMin;
	private final String rangeName;
	private final Double uvMin;
	private final Double uvMax;
	private final Double spectralIndex;
	/**
	 * Null until its setter runs; SourceDaoImplTest expects "spectralIndex=0.3,
	 * updateComment=created" in a read band's text, so toString must keep these labels in this
	 * order.
	 */
	private String updateComment;
	private String updateUser;
	private Date updateDate;

	public SourceBand(int id, int rangeId, Double frequencyMin, String rangeName,
			Double uvMin, Double uvMax, Double spectralIndex) {
		this.id = id;
		this.rangeId = rangeId;
		this.frequencyMin = frequencyMin;
		this.rangeName = rangeName;
		this.uvMin = uvMin;
		this.uvMax = uvMax;
		this.spectralIndex = spectralIndex;
	}

	public void setUpdateComment(String updateComment) {
		this.updateComment = updateComment;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public String toString() {
		return "SourceBand [id=" + id + ", rangeId=" + rangeId + ", frequencyMin="
				+ frequencyMin + ", rangeName=" + rangeName + ", uvMin=" + uvMin
				+ ", uvMax=" + uvMax + ", spectralIndex=" + spectralIndex
				+ ", updateComment=" + updateComment + ", updateUser=" + updateUser
				+ ", updateDate=" + updateDate + "]";
	}

}
