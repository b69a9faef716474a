/*
 * Holds the outcome of one matching run: whether an image was found, its score, score bounds,
 * per-stage timings, the thread pool size and every candidate score. Callers fill it through
 * setters. The four string methods then turn those fields into display lines for content, timing,
 * header and ranked scores.
 */
package com.peltevio.utilities.scanner;

import java.util.Arrays;
import java.util.Comparator;

import org.opencv.core.Mat;

/**
 * Just a wrapper used to display the matching result.
 *
 */
public class MatchResult {

	private float score;
	private boolean isImageFound;
	private String comment;
	private float minScore;
	private long indexingTime;
	private long matchingTime;
	private int  poolThreadSize;
	private long prepImg;
	private float maxScore;
	private Float[] allResults;
	private ImageCandidate imageCandidate;
	private Mat imgQuestion;
	
	public long getIndexingTime() {
		return indexingTime;
	}

	public void setIndexingTime(long imgIndxTime) {
		this.indexingTime = imgIndxTime;
	}
	
	public long getMatchingTime() {
		return matchingTime;
	}

	public void setMatchingTime(long totalMatchTime) {
		this.matchingTime = totalMatchTime;
	}
	
	/**
	 * 
	 * @return float score, usually in the range 0..1  
	 */
	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}
	
	public boolean isImageFound() {
		return isImageFound;
	}

	public void setImageFound(boolean isImageFound) {
		this.isImageFound = isImageFound;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}

	public float getMinScore() {
		return minScore;
	}

	public void setMinScore(float minScore) {
		this.minScore = minScore;
	}
	
	public String getContentResult() {
		StringBuffer sb = new StringBuffer();
		if (isImageFound) {
			// The score is shown as a truncated percentage, so 0.837 becomes 83%. imageCandidate
			// must be set whenever isImageFound is true.
			sb.append("Found ").append(imageCandidate.getId()).append(".").append(" score:").append((int)(score * 100)).append("%");
		} else {
			// The comment is appended as it is, so an unset comment prints as "null".
			sb.append("Not found.").append(comment).append(".");
		}
		
		return sb.toString();
	}
	
	public String getExecutionTimeResult() {
		StringBuffer sb = new StringBuffer();
		sb.append("prep:").append(prepImg).append(" indx:").append(indexingTime).append(" mch:").append(matchingTime);
		if (allResults != null &&  allResults.length > 0) {
			// Integer division gives the average time per scored candidate; 1000 over 3 results
			// gives 333. The empty-array check avoids division by zero.
			sb.append(" avg:").append(matchingTime / allResults.length);
		}
		
		return sb.toString();
	}
	
	public String getHeaderResult() {
		StringBuffer sb = new StringBuffer();
		sb.append(" poolTh:" + poolThreadSize);
		sb.append(" minScore:" + minScore);
		sb.append(" maxScore:" + maxScore);
		
		return sb.toString();
	}
	
	public int getPoolThreadSize() {
		return poolThreadSize;
	}

	public void setPoolThreadSize(int poolThreadSize) {
		this.poolThreadSize = poolThreadSize;
	}

	public long getPrepImg() {
		return prepImg;
	}

	public void setPrepImg(long prepImg) {
		this.prepImg = prepImg;
	}

	/**
	 * Sorts all results in descending order and lists them as percentages.
	 */
	public String getSortedResults() {
		// A null array yields an empty string, while an empty array yields "0:".
		if (allResults == null) {
			return "";
		}
		
		// Sorts in place, so the array passed to setAllResults is reordered for its caller as
		// well.
		Arrays.sort(allResults, new Comparator<Float>() {
			@Override
			public int compare(Float lhs, Float rhs) {
				// Swapping the arguments reverses the natural order, so the highest scores come
				// first.
				return rhs.compareTo(lhs);
			}
		});
		
		StringBuffer sb = new StringBuffer();
		for (Float r: allResults) {
			sb.append((int)(r * 100) + "% ");
		}
		
		// The count comes first; scores of 0.5 and 0.9 give "2:90% 50% ".
		return allResults.length + ":" + sb.toString();
	}
	
	public void setAllResults(Float[] allResults) {
		this.allResults = allResults;
	}
	
	public float getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(float maxScore) {
		this.maxScore = maxScore;
	}

	public ImageCandidate getImageCandidate() {
		return imageCandidate;
	}

	public void setImageCandidate(ImageCandidate imageCandidate) {
		this.imageCandidate = imageCandidate;
	}
	
	public Mat getImgQuestion() {
		return imgQuestion;
	}
	
	public void setImgQuestion(Mat imgQuestion) {
		this.imgQuestion = imgQuestion;
	}
}
