/*
 * Finds which of a set of indexed candidate images best matches a query image, using ORB
 * keypoints, brute-force Hamming descriptor matching and a RANSAC homography whose inlier ratio is
 * the score. Candidates are first prepared by indexCandidateList: on a background thread, a
 * serialized id-to-features map is loaded from a cache file, or else each image is read and
 * described, inline or in a thread pool, and the map is saved. startScan then runs matchQuestion
 * on another thread. The query is downscaled, cropped and described, each candidate is scored in a
 * fixed pool, and each score is posted as a Message to a MatchingResultHandler that keeps the best
 * one. Completion reaches the listeners through Handlers created on the calling thread, and the
 * instance's state (candicateRepository, isQuestionMatching, lastResult, matchingCalculatorThread)
 * is shared across these threads.
 */
package com.peltevio.utilities.scanner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.opencv.android.OpenCVLoader;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.features2d.DescriptorExtractor;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.FeatureDetector;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class PeltevioImageMatcher {

	
	/**
	 * Lowest best score for which matchQuestion reports the image as found.
	 */
	float minScore=0.30f;
	/**
	 * A candidate scoring at or above this cancels the remaining scoring tasks and lets
	 * matchQuestion stop waiting early.
	 */
	float maxScore=0.5f;
	/**
	 * Fraction cut from each side, so 0.25 keeps the middle 50% of the width; when isPortrait is
	 * set, the two fractions swap axes.
	 */
	double percentCropWidth=0.25;
	double percentCropHeigth=0.30;
	/**
	 * Longest side above this is scaled down to it: a 1000x800 query with 500 is scaled by 0.5 to
	 * 500x400.
	 */
	int maxSize=500;
	/**
	 * Pool size for scoring candidates; matchQuestion raises 0 to 1.
	 */
	int poolThreadSize=8;
	/**
	 * Pool size for indexing; 1 or less indexes each candidate inline on the indexing thread.
	 */
	int candidatePoolThreadSize=1;
	boolean isPortrait;
	private FeatureDetector detector;
	private DescriptorExtractor descriptorExtractor;
	private DescriptorMatcher matcher;
	private PeltevioImageMatcherListener peltevioImageMatcherListener;
	private PeltevioImageIndexerListener peltevioImageIndexerListener;
	/**
	 * Most recently submitted scoring task; abort goes through it to cancel every future in the
	 * shared list. Cleared when matchQuestion returns.
	 */
	private MatchingCalculatorThread matchingCalculatorThread;
	private MatchResult lastResult;
	static
	{
		// Runs once when the class is loaded, before any constructor builds the ORB tools, which
		// need the OpenCV native library.
		if (!OpenCVLoader.initDebug()) {
			}
		}
	/**
	 * Set by startScan and cleared when its worker finishes; a second startScan while set throws.
	 */
	private boolean isQuestionMatching = false;
	/**
	 * Set by the indexing thread once performIndexCandidate returns, whether the map came from the
	 * cache or was computed.
	 */
	private boolean isCondidateIndexed = false;
	/**
	 * Candidate id to keypoints and descriptors. Ids are parsed as integers when matchQuestion
	 * sorts them, so a non-numeric id throws there. Insertions during indexing hold the lock on
	 * this instance; loadFromCache replaces the whole map.
	 */
	Map<String, ImageDescriptionCache> candicateRepository = new HashMap<String, ImageDescriptionCache>();
	
	/**
	 * Instances come only from the build methods, which overwrite the configuration after
	 * initTools has created the ORB tools.
	 */
	private PeltevioImageMatcher() {
		initTools();
	}
	/**
	 * No cropping, eight threads for both phases, portrait orientation.
	 */
	public static PeltevioImageMatcher buildWithDefaultConfig()
	{
		PeltevioImageMatcher instance= new PeltevioImageMatcher();
		instance.minScore=0.30f;
		instance.maxScore=0.50f;
		instance.percentCropWidth=0;
		instance.percentCropHeigth=0;
		instance.maxSize=500;
		instance.poolThreadSize=8;
		instance.candidatePoolThreadSize=8;
		instance.isPortrait=true;
		return instance;
	}
	
	/**
	 * 
	 * @param minScore : minimal acceptable score (ratio of homography inliers, between 0 and 1)
	 * @param maxScore : score from which we stop search and declare value as found (between 0 and 1)
	 * @param percentCropWidth : fraction of image width cropped on each side (to increase speed of search)
	 * @param percentCropHeigth : fraction of image height cropped on each side (to increase speed of search)
	 * @param maxSize: max width or height of image : it improves speed if initial image to search is huge
	 * @param poolThreadSize: for concurrent execution of candidate images matching
	 * @param candidatePoolThreadSize: for concurrent execution of candidate index phase
	 */
	public void updateConfig(float minScore, float maxScore, double percentCropWidth, double percentCropHeigth,
			int maxSize, int poolThreadSize, int candidatePoolThreadSize) {
		// New values apply to the next indexing or matching run; isPortrait is left as the build
		// method set it.
		this.minScore=minScore;
		this.maxScore=maxScore;
		this.percentCropWidth=percentCropWidth;
		this.percentCropHeigth=percentCropHeigth;
		this.maxSize=maxSize;
		this.poolThreadSize=poolThreadSize;
		this.candidatePoolThreadSize=candidatePoolThreadSize;
	}
	
	/**
	 * Landscape, so the fractions apply as given: 30% cut from left and right, 20% from top and
	 * bottom, and a search stops at 0.40.
	 */
	public static PeltevioImageMatcher  buildGlassConfig()
	{
		PeltevioImageMatcher instance= new PeltevioImageMatcher();
		instance.minScore=0.30f;
		instance.maxScore=0.40f;
		instance.percentCropWidth=0.30;
		instance.percentCropHeigth=0.20;
		instance.maxSize=500;
		instance.poolThreadSize=4;
		instance.candidatePoolThreadSize=4;
		instance.isPortrait=false;
		return instance;
	}
	
	//write candidates to cache
	private void saveCache(String indexFilePath)
	{
		// The whole map is written with Java serialization; any failure, such as an entry that is
		// not Serializable, is only printed.
		if(indexFilePath==null || candicateRepository==null )
			return;
		FileOutputStream fos = null;
		try {
			File indexFileCache=new File(indexFilePath);
			fos = new FileOutputStream(indexFileCache);
	        ObjectOutputStream objOut = new ObjectOutputStream(fos);
	        objOut.writeObject(candicateRepository);
	        objOut.close();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the file stream even when creating the ObjectOutputStream or writing threw.
			IOUtils.closeQuietly(fos);
		}
		
	}
	
	//load candidates from cache
	boolean loadFromCache(String indexFilePath) {
		// Returns true only when the file exists and deserializes to a non-null map; otherwise the
		// repository is untouched and indexing must run.
		Map<String, ImageDescriptionCache> cachedCandicateRepository=null;
		if(indexFilePath!=null)
		{
			File indexFileCache=new File(indexFilePath);
			if(indexFileCache.exists())
			{
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(indexFileCache);
					ObjectInputStream ois = new ObjectInputStream(fis);
					cachedCandicateRepository=(HashMap<String, ImageDescriptionCache>)ois.readObject();
					ois.close();
				} catch (StreamCorruptedException e) {
					
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					
					e.printStackTrace();
				} catch (IOException e) {
					
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(fis);
				}
	
				
			}
			if(cachedCandicateRepository!=null)
			{
				// Replaces the repository wholesale, dropping any entries indexed earlier.
				candicateRepository=cachedCandicateRepository;
				return true;
			}
		}
		return false;
	}
	
	private void initTools() {
		// ORB gives binary descriptors, which is why the matcher compares them by Hamming
		// distance.
		detector = FeatureDetector.create(FeatureDetector.ORB);
		descriptorExtractor = DescriptorExtractor.create(DescriptorExtractor.ORB);
		matcher = DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE_HAMMINGLUT);
	}
	
	/**
	 * Called from pool threads. Feature extraction runs unlocked; only the HashMap insert is
	 * synchronized, since HashMap allows no concurrent writes. The decoded image is released once
	 * its features are computed.
	 */
	private void indexCandidate(ImageCandidate imageCandidate) {
		Mat candidateImg = Imgcodecs.imread(imageCandidate.getPath());
		ImageDescriptionCache imageCache=indexImage(imageCandidate,candidateImg);
		candidateImg.release();
		synchronized (this) {
			candicateRepository.put(imageCandidate.getId(), imageCache);
		}
	}
	
	/**
	 * Blocks until every scoring task has ended and the handler reports finished. The handler
	 * receives scores on the thread that created it, and the wait loop below depends on that
	 * delivery, so startScan calls this on a separate worker.
	 */
	public MatchResult matchQuestion(Mat questionImgOriginal, MatchingResultHandler matchingResultHandler) {
		long timeStart = SystemClock.elapsedRealtime();
		MatchResult result=null;
		
	    // newFixedThreadPool rejects a size of 0, so it is raised to 1.
	    if(this.poolThreadSize==0){
	    	this.poolThreadSize=1;
	    }
	    result=new MatchResult();
	    result.setImgQuestion(questionImgOriginal);
	    result.setMinScore(minScore);
	    result.setMaxScore(maxScore);
	    result.setPoolThreadSize(poolThreadSize);
	    
	    double max=Math.max(questionImgOriginal.size().width, questionImgOriginal.size().height);
	    Mat questionImgResized; 
		// Both axes share the factor maxSize/max, keeping the aspect ratio.
		if (max > this.maxSize) {
			 questionImgResized=new Mat();
			Imgproc.resize(questionImgOriginal, questionImgResized, new Size(), this.maxSize/max, this.maxSize/max, Imgproc.INTER_CUBIC);
		}else
		{
			// No copy is made here, so the release step at the end must skip this Mat.
			questionImgResized=questionImgOriginal;
		}
		
		double percentCropWidth_=percentCropWidth;
		double percentCropHeigth_=percentCropHeigth;
		// In portrait, the configured height fraction is cut from left and right and the width
		// fraction from top and bottom.
		if(isPortrait)
		{
			percentCropWidth_=percentCropHeigth;
			percentCropHeigth_=percentCropWidth;
			
		}
	    // Example without swap: a 400x500 image with 0.25 width and 0.30 height crop keeps a
	    // 200x200 region starting at x=100, y=150.
	    int heightCropped=(int)(questionImgResized.size().height*(1-2*percentCropHeigth_));
	    int widthCropped=(int)(questionImgResized.size().width*(1-2*percentCropWidth_));
	    int startX=(int)(questionImgResized.size().width*percentCropWidth_);
	    int startY=(int)(questionImgResized.size().height*percentCropHeigth_);
	    Rect rectCrop = new Rect(startX,startY,widthCropped,heightCropped);
	    // A region view over the resized image, sharing its pixels.
	    Mat questionImg = new Mat(questionImgResized, rectCrop);
	    result.setPrepImg(SystemClock.elapsedRealtime() - timeStart);
		
		long indexingStart = SystemClock.elapsedRealtime();
		
		ImageDescriptionCache questionDescription = indexImage(null,questionImg);

		result.setIndexingTime(SystemClock.elapsedRealtime() - indexingStart);
		// Fewer than 100 query keypoints skips matching entirely and reports not found.
		if (questionDescription.getKeyPoints().total()<100) {
			result.setImageFound(false);
			result.setComment("question KeyPoints < 100");
			}
		else
		{
			long matchingStart = SystemClock.elapsedRealtime();
			ExecutorService executorService= Executors.newFixedThreadPool(poolThreadSize);
			// Snapshot of the ids, sorted numerically so tasks are scheduled in ascending id
			// order.
			String[] keys=new String[candicateRepository.size()];
			candicateRepository.keySet().toArray(keys);
			Arrays.sort(keys, new Comparator<String>() {
			    public int compare(String s1, String s2) {
			
			        return (Integer.parseInt(s1)-Integer.parseInt(s2));
			    }
			});
			List<Future<Object>> fetures=new ArrayList<Future<Object>>();
			for (String key : keys) {
				ImageDescriptionCache candidateDescription=candicateRepository.get(key);
				// Each task shares the futures list, so a task that reaches maxScore, or abort,
				// can cancel the others already submitted.
				matchingCalculatorThread=new MatchingCalculatorThread(matchingResultHandler, key, questionDescription, candidateDescription, this.maxScore, fetures);
				// The id is registered as waiting before its task is submitted; otherwise a fast
				// task's removal could be handled first, and the later add would leave the list
				// never empty.
				matchingResultHandler.onCandidateSheduled(key);
				Future<Object> submit = (Future<Object>) executorService.submit(matchingCalculatorThread);
				fetures.add(submit);
				
			}

			// shutdown lets queued, uncancelled tasks run; the wait is effectively unbounded.
			executorService.shutdown();
			try {
				executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Pool termination is not enough because scores are applied asynchronously on the
			// handler's thread; polling every 10 ms ends when all are in, maxScore is reached, or
			// the scan was aborted.
			while (!matchingResultHandler.isFinished()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(!matchingResultHandler.isAborted()){
				String bestMatchImageId = matchingResultHandler.getBestMatchImageId();
				float maxFactor = matchingResultHandler.getMaxFactor();                        
				
			    result.setMatchingTime(SystemClock.elapsedRealtime() - matchingStart);
			    result.setAllResults(matchingResultHandler.getAllResults());
			    // Example: a best score of 0.25 against minScore 0.30 gives " score 25% for img 7
			    // is less than 30%".
			    if(maxFactor<minScore)
			    {
			    	result.setImageFound(false);
			    	result.setComment(" score "+(int)(maxFactor*100)+"% for img "+bestMatchImageId+" is less than "+(int)(minScore*100)+"%");
			    }
			    else{
			    	result.setImageFound(true);
			    }
			    // Stays null when no candidate scored above 0, because the handler only replaces
			    // the best on a strictly greater score.
			    if(bestMatchImageId!=null)
			    result.setImageCandidate(candicateRepository.get(bestMatchImageId).getImageCandidate());
			    result.setScore(maxFactor);
				
			}
			else
			{
		    	result.setImageFound(false);
		    	result.setComment("process aborted");
			}
		   
		}
		// The crop is always a new header and is released; the resized Mat only when resizing
		// created it. The caller keeps ownership of the original.
		if(questionImg!=null && questionImg!=questionImgOriginal)
		questionImg.release();
		if(questionImgResized!=null && questionImgResized!=questionImgOriginal)
		questionImgResized.release();
		// Cleared so abort after the scan finds no task to go through.
		this.matchingCalculatorThread=null;
		return result;

	}
	
	/**
	 * RANSAC with a 10-pixel reprojection threshold, up to 2000 iterations and 0.995 confidence;
	 * the mask marks inlier pairs. Score is inliers over all pairs, so 60 inliers of 120 pairs
	 * gives 0.5; no homography gives 0.
	 */
	private float factorHomography(MatOfPoint2f questionPointsMap,
			MatOfPoint2f candidatePointsMap) {
		Mat mask=new Mat();
		Mat h=Calib3d.findHomography(questionPointsMap, candidatePointsMap,Calib3d.RANSAC, 10.0, mask, 2000, 0.995);
		float factor=0;
		if(!h.empty())
		{
			factor=(float)Core.countNonZero(mask)/(float) questionPointsMap.total();
		}
		return factor;
	}
	/**
	 * Each question descriptor gets its single nearest candidate descriptor; pairs closer than
	 * three times the smallest distance are kept, and both output Mats are filled in the same
	 * order so index i pairs point i with point i.
	 */
	private void matchtWithMaxDistFilter(ImageDescriptionCache questionDescription, ImageDescriptionCache candidateDescription, MatOfPoint2f questionPointsMap,
			MatOfPoint2f candidatePointsMap) {
		
		List<KeyPoint> questionKeyPoints=questionDescription.getKeyPoints().toList();
		List<KeyPoint> candidateKeyPoints=candidateDescription.getKeyPoints().toList();
		MatOfDMatch matches = new MatOfDMatch();
		matcher.match(questionDescription.getDescription(), candidateDescription.getDescription(), matches ); //Compare the descriptors
		List<DMatch> matches_list=matches.toList();   
		// If every distance is 99 or more, the minimum stays 99 and the threshold becomes 297.
		double min_dist=99;
		//-- Quick calculation of min distance between the 2 sets of descriptors -- 
		for(int i=0;i<matches_list.size();i++)
		{
			double dist=matches_list.get(i).distance;
			if(dist<min_dist) min_dist=dist;
		}
		int MIN_DIST_TIMES=3;
		// Example: a closest distance of 20 keeps matches below 60. A closest distance of 0 is
		// taken as 1, so matches below 3 are kept.
		double minDistanceFinal=MIN_DIST_TIMES*Math.max(min_dist, 1);
		
		//Create a new set of matches 
		LinkedList<Point> questionPoints=new LinkedList<Point>();
		LinkedList<Point> candidatePoints=new LinkedList<Point>();
		//Check if the match's length is less than our minimum distance
		for(int i=0;i<Math.min(questionDescription.getDescription().rows(), matches_list.size());i++)
		{
			DMatch match=matches_list.get(i);
			float distance=match.distance;
			if(distance<minDistanceFinal)
			{
				//if yes we push it to the list of good matches
				questionPoints.addLast(questionKeyPoints.get(match.queryIdx).pt);
				candidatePoints.addLast(candidateKeyPoints.get(match.trainIdx).pt);
			} 
		}
		
		// Both outputs are written even when empty; the caller then sees fewer than 4 rows and
		// scores 0.
		questionPointsMap.fromList(questionPoints); 
		candidatePointsMap.fromList(candidatePoints); 
		
		}
	/**
	 * Shared by candidate indexing and the query; the query passes null for imageCandidate.
	 */
	private ImageDescriptionCache indexImage(ImageCandidate imageCandidate, Mat img) {
		Mat candidateDescriptors = new Mat();
		MatOfKeyPoint candidateKeypoints = new MatOfKeyPoint();
		detector.detect(img, candidateKeypoints); //Find the keypoints in the image
		descriptorExtractor.compute(img, candidateKeypoints, candidateDescriptors); //Get compute the descriptors for the image
		ImageDescriptionCache imageCache= new ImageDescriptionCache();
		imageCache.setDescription(candidateDescriptors);
		imageCache.setKeyPoints(candidateKeypoints);
		imageCache.setImageCandidate(imageCandidate);
		return imageCache;
	}
	
	
	/**
	 * True from startScan until its worker thread completes.
	 */
	public boolean isSaning() {
		return this.isQuestionMatching;
	}
	public boolean isCondidateIndexed() {
		return isCondidateIndexed;
	}
	
	/**
	 * Returns at once and indexes on a new thread. Both Handlers are created here, so this must be
	 * called on a thread with a Looper, and the listener is called on that thread with the elapsed
	 * milliseconds.
	 */
	public void indexCandidateList(final List<ImageCandidate> candidateList, final String cachePath) {
		final IndexCandidateHandler handler = new IndexCandidateHandler(candidateList.size());
		
		final Handler h = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(peltevioImageIndexerListener!=null)
				peltevioImageIndexerListener.onFinichedIndex(candidateList.size(), handler.isLoadedFromCache(), (Long) msg.obj);
			}
		};

		Thread th=new Thread(){
			
			@Override
			public void run() {
				long startTime = SystemClock.elapsedRealtime();
				performIndexCandidate(handler, candidateList, cachePath);
				long endTime = SystemClock.elapsedRealtime();
				
				Message m=new Message();
				m.obj=endTime-startTime;
				// Set before the listener message is sent, so the callback sees indexing marked
				// complete.
				isCondidateIndexed=true;
				if(peltevioImageIndexerListener!=null)
				h.sendMessage(m);
			}};
		th.start();
		
	}
	
	
	private void performIndexCandidate(IndexCandidateHandler handler, List<ImageCandidate> candidateList,
			String cachePath) {

		boolean isLoaded=false;
		if(cachePath!=null)
		isLoaded=loadFromCache(cachePath);
		
		if(isLoaded)
		{
			// Message 33 marks a cache load, which makes the handler report finished at once.
			handler.sendEmptyMessage(33);
		}else
		{
			ExecutorService executorService=null;
			// A pool is created only when the size is above 1. A size of 1 or less indexes each
			// candidate inline on this thread.
			if(candidatePoolThreadSize>1)
		    	 executorService= Executors.newFixedThreadPool(candidatePoolThreadSize);
			
			for(int i=0;i<candidateList.size();i++)
			{
				IndexCandidateThread th=new IndexCandidateThread(handler,candidateList.get(i));
				// The inline path finishes every candidate before the loop ends, so it needs no
				// wait.
				if(candidatePoolThreadSize<=1)
					th.run();
				else
					executorService.execute(th); 
			}

			if(candidatePoolThreadSize>1)
			{
				executorService.shutdown();
				try {
					executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// As in matchQuestion, counts are applied on the handler's thread, so the pool
				// ending does not mean every count has arrived.
				while (!handler.isFinished()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Rewritten after every fresh indexing, replacing any earlier cache file.
			if(cachePath!=null)
			saveCache(cachePath);
		}
	}
	
	
	/**
	 * Scores one candidate against the query and posts a what=0 message carrying "factor" and
	 * "id".
	 */
	class MatchingCalculatorThread implements Runnable {
		private String id;
		private MatchingResultHandler resultHandler;
		private ImageDescriptionCache questionDescription;
		private ImageDescriptionCache candidateDescription;
		private float maxScore;
		private List<Future<Object>> futures;

		public MatchingCalculatorThread(MatchingResultHandler resultHandler, String id, ImageDescriptionCache questionDescription,ImageDescriptionCache candidateDescription, float maxScore, List<Future<Object>> futures){
			this.id=id;
			this.maxScore=maxScore;
			this.resultHandler=resultHandler;
			this.candidateDescription=candidateDescription;
			this.questionDescription=questionDescription;
			this.futures=futures;
		}

		/**
		 * Interrupts running tasks, stops queued ones, and sends -100 so the handler marks the
		 * scan aborted and the wait loop ends.
		 */
		void abort(){
			for(Future<Object> future:futures){
				if(!future.isDone() && !future.isCancelled()){
					future.cancel(true);
				}
			}

			resultHandler.sendEmptyMessage(-100);
		}

		@Override
		public void run(){
			MatOfPoint2f questionPointsMap=new MatOfPoint2f();
			MatOfPoint2f candidatePointsMap=new MatOfPoint2f();
			try {
				// A failure is only printed; the point Mats stay empty, which leads to the score-0
				// report below.
				matchtWithMaxDistFilter(questionDescription,candidateDescription,questionPointsMap, candidatePointsMap);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// findHomography needs at least 4 point pairs. With fewer, or when matching failed, the
			// candidate is reported with a score of 0 so it is still removed from the waiting list.
			if(questionPointsMap.rows()<4)
			{
                Message msg=new Message();
                Bundle data=new Bundle();
                data.putFloat("factor", 0);
                data.putString("id", id);
        		msg.setData(data);
        		msg.what=0;
                resultHandler.sendMessage(msg);
                return;
			}
			float factor=factorHomography(questionPointsMap,candidatePointsMap);
            Message msg=new Message();
            Bundle data=new Bundle();
            data.putFloat("factor", factor);
            data.putString("id", id);
    		msg.setData(data);
    		msg.what=0;
            resultHandler.sendMessage(msg);
    		// 		stop other threads
			if(factor>=maxScore)
			{
				// The handler also counts as finished once its best score reaches maxScore, so
				// matchQuestion stops waiting for cancelled ids.
				for(Future<Object> future:futures){
					if(!future.isDone() && !future.isCancelled()){
						future.cancel(true);
					}
				}
			}
			
		}
		
	}
	
	/**
	 * Counts indexing messages on its own thread; the indexing thread polls isFinished.
	 */
	class IndexCandidateHandler extends Handler{
		boolean isLoadedFromCache=false;
		/**
		 * Incremented only by handleMessage; volatile so the polling thread sees each update.
		 */
		volatile int alreadyIndexed=0;
		int countImagesToIndex;
		public IndexCandidateHandler(int countImagesToIndex) {
			super();
			this.countImagesToIndex=countImagesToIndex;
		}
		public boolean isLoadedFromCache() {
			return isLoadedFromCache;
		}

	
		@Override
		public void handleMessage(Message msg) {
			// The cache message also increments the count, which is harmless since the handler is
			// then finished.
			if(msg.what==33)
			{
				isLoadedFromCache=true;
			}
			alreadyIndexed++;
		}

		boolean isFinished(){
			return isLoadedFromCache || alreadyIndexed==countImagesToIndex;
		}
	}
	
	class IndexCandidateThread implements Runnable {
		Handler handler;

		private ImageCandidate imageCandidate;
		public IndexCandidateThread(Handler handler,ImageCandidate imageCandidate) {
			this.handler=handler;
			this.imageCandidate=imageCandidate;
		}
		@Override
		public void run() {
			indexCandidate(imageCandidate);
			handler.sendEmptyMessage(0); // Count the indexed candidate
		}
	}
	
	/**
	 * Collects per-candidate scores on its Looper thread and tracks the best id and score for
	 * matchQuestion.
	 */
	public class MatchingResultHandler extends Handler {
		private String bestMatchImageId;
		float maxFactor = 0;
		float maxScore=0;
		/**
		 * Synchronized because ids are added on the matching thread and removed on the handler's
		 * thread.
		 */
		private List<String> wating = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Scores in arrival order, not id order.
		 */
		private List<Float> allResults = new ArrayList<Float>();
		private boolean aborted = false;

		public MatchingResultHandler(float maxScore) {
			this.maxScore=maxScore;
		}

		public Float[] getAllResults() {
			Float[] allResultsFloatArray=new Float[allResults.size()];
			allResults.toArray(allResultsFloatArray);
			return allResultsFloatArray;
		}

		public void onCandidateSheduled(String id){
			wating.add(id);
		}

		public boolean isAborted(){
			return aborted;
		}
		boolean isFinished(){
			// Finished when no id is waiting, the best score reached maxScore, or an abort message
			// arrived.
			return wating.size()==0 || maxFactor>=this.maxScore || aborted ;
		}

		@Override
		public void handleMessage(Message msg){
			if(msg.what==0)
			{
				Bundle data=msg.getData();
				String id = data.getString("id");
				float factor=data.getFloat("factor");
				allResults.add(factor);
				// Strictly greater, so on ties the earliest arrival stays best, and a score of 0
				// never sets an id.
				if(factor>maxFactor)
				{
					maxFactor=factor;
					bestMatchImageId=id;
				}
				// Removal by id object; scores that never arrive keep the list non-empty.
				wating.remove(id);
			}
			else if(msg.what==-100){
				aborted = true;
			}

		}

		public String getBestMatchImageId() {
			return bestMatchImageId;
		}

		public float getMaxFactor() {
			return maxFactor;
		}
	}
	public MatchResult getLastResult() {
		return lastResult;
	}
	
	/**
	 * Throws if a scan is running. The result Handler is created here, so the caller's thread
	 * needs a Looper and the listener runs on it.
	 */
	public void startScan(final Mat img) {
		if (isQuestionMatching) {
			throw new IllegalStateException("Already scaning !");
		}
		this.isQuestionMatching = true;
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MatchResult result = (MatchResult) msg.obj;
				// Cleared again on the listener's thread; the worker already cleared it before
				// sending.
				isQuestionMatching = false;
				peltevioImageMatcherListener.onFinishScaning(result);
			}
		};

		final MatchingResultHandler matchingResultHandler = new MatchingResultHandler(maxScore);

		Thread th = new Thread() {
			@Override
			public void run() {
			    MatchResult result = matchQuestion(img, matchingResultHandler);
			    // Stored before the listener is notified, so getLastResult is current inside the
			    // callback.
			    lastResult = result;
				isQuestionMatching = false;
				if(peltevioImageMatcherListener!=null){
					Message m = new Message();
					m.obj = result;
					h.sendMessage(m);
				}
			}
		};
		th.start();
	}
	
	public interface PeltevioImageMatcherListener {
		void onFinishScaning(MatchResult result);
	}
	public PeltevioImageMatcherListener getPeltevioImageMatcherListener() {
		return peltevioImageMatcherListener;
	}
	public void setPeltevioImageMatcherListener(PeltevioImageMatcherListener peltevioImageMatcherListener) {
		this.peltevioImageMatcherListener = peltevioImageMatcherListener;
	}
	
	/*
	 * Do nothing if no scaning 
	 */
	public void abort() {
		// Outside a scan there is no task to cancel.
		if(!isSaning())
			return;
		if (matchingCalculatorThread != null) {
			matchingCalculatorThread.abort();
		}
	}
	public PeltevioImageIndexerListener getPeltevioImageIndexerListener() {
		return peltevioImageIndexerListener;
	}
	public void setPeltevioImageIndexerListener(
			PeltevioImageIndexerListener peltevioImageIndexerListener) {
		this.peltevioImageIndexerListener = peltevioImageIndexerListener;
	}
	public interface PeltevioImageIndexerListener {
		void onFinichedIndex(int countImagesToIndex, boolean isLoadedFromCache, long elapsedTime);
	}

}
