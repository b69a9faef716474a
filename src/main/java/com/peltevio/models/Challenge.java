/*
 * Challenge is an ORMLite-persisted entity that holds one challenge's definition (type code,
 * expected answer, propositions, reward object) and the player's progress on it.
 * registerUserAnswer drives the answer flow: it marks the owning tour as started and saves it,
 * reads the status from getChallengeStatus, grades the answer with isAnswerCorrect, builds a
 * printable answer string and saves the challenge through DatabaseManager. A failed result can
 * also skip other open challenges across the whole tour. Status is never stored; it is derived
 * from progressIsAccomplished, the attempt counters and the tour's finished flag. Navigation
 * treats order as a 1-based position in the stop's challenge list, and most methods dereference
 * getStop().getTour(), so stop must be set first.
 */
package com.peltevio.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peltevio.R;
import com.peltevio.db.DatabaseManager;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.StringUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mapped by ORMLite to its own table. challengeID is declared with id = true rather than
 * generatedId, so the caller must set it before the row is created.
 */
@DatabaseTable
public class Challenge {

    /**
     * These int codes match ChallengeTypeEnum values, so the two must change together. They are
     * the case labels of isAnswerCorrect and of ChallengeView.
     */
    public static final int QUESTION = 0;
    public static final int MCQTEXT = 1;
    public static final int MCQIMAGE = 2;
    public static final int BLANKS = 3;
    public static final int FIND_OBJECT = 4;
    public static final int TAKE_PHOTO = 5;

    /**
     * Values are stored as plain ints in objectType and matched through getValue, never through
     * ordinal(). They are not contiguous (Text is 3, Puzzle is 5), so ordinal() would give the
     * wrong code.
     */
    public enum ObjectTypeEnum {
        None(0), Object(1), Audio(2), Text(3), Puzzle(5), Letter(6);

        private int value;

        ObjectTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * getValue of each constant equals the int constant of the same kind above. registerUserAnswer
     * compares challengeType against these values, while isAnswerCorrect switches on the int
     * constants.
     */
    public enum ChallengeTypeEnum {
        Question(0), MCQText(1), MCQImage(2), Blanks(3), FindObject(4), TakePhoto(5);

        private int value;

        ChallengeTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Never persisted; getChallengeStatus computes it on every call from the progress fields and
     * the tour.
     */
    public enum ChallengeStatusEnum {
        NOT_STARTED,
        IN_PROGRESS,
        FAILED,
        ACCOMPLISHED
    }

    @DatabaseField(id = true)
    private int challengeID;
    @DatabaseField
    private String arOverlayImageReference;
    @DatabaseField
    private String audioReference;
    /**
     * Holds one of the type codes 0 to 5. Any other value makes isAnswerCorrect fall into its
     * default case and return false.
     */
    @DatabaseField
    private int challengeType;
    @DatabaseField
    private boolean enablePhotoWithObject;
    @DatabaseField
    private boolean giveAnswerOnFailure;
    @DatabaseField
    private boolean giveObjectOnFailure;
    @DatabaseField
    private String goodAnswer;
    @DatabaseField
    private String imageReference;
    /**
     * Compared with progressNumberOfAttempts in getChallengeStatus. skipChallenge pushes the
     * attempt count past this limit to force FAILED.
     */
    @DatabaseField
    private int maximumNumberOfAttempts;
    @DatabaseField
    private String objectBlobReference;
    @DatabaseField
    private String objectDescription;
    @DatabaseField
    private int objectImageID;
    @DatabaseField
    private String objectName;
    @DatabaseField
    private String objectShortDescription;
    @DatabaseField
    private int objectSubtype;
    /**
     * An ObjectTypeEnum value. None (0) means hasObjectToWin returns false; Audio and Text select
     * built-in icons in getObjectImage.
     */
    @DatabaseField
    private int objectType;
    /**
     * 1-based position of this challenge in its stop's challenge list, used as an index by the
     * next/previous navigation methods.
     */
    @DatabaseField
    private int order;
    @DatabaseField
    private String presentation;
    /**
     * Progress fields from here on are written only by registerUserAnswer, isAnswerCorrect (photo
     * reference), addFailedAttempt and skipChallenge, and each of those saves the challenge
     * afterwards.
     */
    @DatabaseField
    private boolean progressIsAccomplished = false;
    @DatabaseField
    private Date progressLastAttemptDate;
    @DatabaseField
    private int progressNumberOfAttempts = 0;
    @DatabaseField
    private int progressObjectOrder;
    @DatabaseField
    private String progressAnswer;
    @DatabaseField
    private String progressTakenPhotoReference;
    @DatabaseField
    private String question;
    @DatabaseField
    private int score;
    /**
     * foreignAutoRefresh loads the whole Stop when the challenge is read, so getStop().getTour()
     * is available without an extra query.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Stop stop;
    /**
     * Lazy collection filled by ORMLite from the Proposition table. It is separate from
     * propositionList below, which is transient and filled only through addProposition or
     * setPropositionList.
     */
    @ForeignCollectionField
    private ForeignCollection<Proposition> propositions;
    /**
     * Not annotated, so it is never persisted. getPropositions does not read it; only
     * getPropositionList does.
     */
    private List<Proposition> propositionList;
    @DatabaseField
    private String answerComplement;

    public String getAnswerComplement() {
        return answerComplement;
    }

    public void setAnswerComplement(String answerComplement) {
        this.answerComplement = answerComplement;
    }

    /**
     * @return the arOverlayImageReference
     */
    public String getArOverlayImageReference() {
        return arOverlayImageReference;
    }

    /**
     * @param arOverlayImageReference the arOverlayImageReference to set
     */
    public void setArOverlayImageReference(String arOverlayImageReference) {
        this.arOverlayImageReference = arOverlayImageReference;
    }

    /**
     * @return the audioReference
     */
    public String getAudioReference() {
        return audioReference;
    }

    /**
     * @param audioReference the audioReference to set
     */
    public void setAudioReference(String audioReference) {
        this.audioReference = audioReference;
    }

    /**
     * @return the challengeID
     */
    public int getChallengeID() {
        return challengeID;
    }

    /**
     * @param challengeID the challengeID to set
     */
    public void setChallengeID(int challengeID) {
        this.challengeID = challengeID;
    }

    /**
     * @return the challengeType
     */
    public int getChallengeType() {
        return challengeType;
    }

    /**
     * @param challengeType the challengeType to set
     */
    public void setChallengeType(int challengeType) {
        this.challengeType = challengeType;
    }

    /**
     * @return the enablePhotoWithObject
     */
    public boolean isEnablePhotoWithObject() {
        return enablePhotoWithObject;
    }

    /**
     * @param enablePhotoWithObject the enablePhotoWithObject to set
     */
    public void setEnablePhotoWithObject(boolean enablePhotoWithObject) {
        this.enablePhotoWithObject = enablePhotoWithObject;
    }

    /**
     * @return the giveAnswerOnFailure
     */
    public boolean isGiveAnswerOnFailure() {
        return giveAnswerOnFailure;
    }

    /**
     * @param giveAnswerOnFailure the giveAnswerOnFailure to set
     */
    public void setGiveAnswerOnFailure(boolean giveAnswerOnFailure) {
        this.giveAnswerOnFailure = giveAnswerOnFailure;
    }

    /**
     * @return the giveObjectOnFailure
     */
    public boolean isGiveObjectOnFailure() {
        return giveObjectOnFailure;
    }

    /**
     * @param giveObjectOnFailure the giveObjectOnFailure to set
     */
    public void setGiveObjectOnFailure(boolean giveObjectOnFailure) {
        this.giveObjectOnFailure = giveObjectOnFailure;
    }

    /**
     * @return the goodAnswer
     */
    public String getGoodAnswer() {
        return goodAnswer;
    }

    /**
     * @param goodAnswer the goodAnswer to set
     */
    public void setGoodAnswer(String goodAnswer) {
        this.goodAnswer = goodAnswer;
    }

    /**
     * @return the imageReference
     */
    public String getImageReference() {
        return imageReference;
    }

    /**
     * @param imageReference the imageReference to set
     */
    public void setImageReference(String imageReference) {
        this.imageReference = imageReference;
    }

    /**
     * @return the maximumNumberOfAttempts
     */
    public int getMaximumNumberOfAttempts() {
        return maximumNumberOfAttempts;
    }

    /**
     * @param maximumNumberOfAttempts the maximumNumberOfAttempts to set
     */
    public void setMaximumNumberOfAttempts(int maximumNumberOfAttempts) {
        this.maximumNumberOfAttempts = maximumNumberOfAttempts;
    }

    /**
     * @return the objectBlobReference
     */
    public String getObjectBlobReference() {
        return objectBlobReference;
    }

    /**
     * @param objectBlobReference the objectBlobReference to set
     */
    public void setObjectBlobReference(String objectBlobReference) {
        this.objectBlobReference = objectBlobReference;
    }

    /**
     * @return the objectDescription
     */
    public String getObjectDescription() {
        return objectDescription;
    }

    /**
     * @param objectDescription the objectDescription to set
     */
    public void setObjectDescription(String objectDescription) {
        this.objectDescription = objectDescription;
    }

    /**
     * @return the objectImageID
     */
    public int getObjectImageID() {
        return objectImageID;
    }

    /**
     * @param objectImageID the objectImageID to set
     */
    public void setObjectImageID(int objectImageID) {
        this.objectImageID = objectImageID;
    }

    /**
     * @return the objectName
     */
    public String getObjectName() {
        return objectName;
    }

    /**
     * @param objectName the objectName to set
     */
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectShortDescription() {
        return objectShortDescription;
    }

    public void setObjectShortDescription(String objectShortDescription) {
        this.objectShortDescription = objectShortDescription;
    }

    /**
     * @return the objectSubtype
     */
    public int getObjectSubtype() {
        return objectSubtype;
    }

    /**
     * @param objectSubtype the objectSubtype to set
     */
    public void setObjectSubtype(int objectSubtype) {
        this.objectSubtype = objectSubtype;
    }

    /**
     * @return the objectType
     */
    public int getObjectType() {
        return objectType;
    }

    /**
     * @param objectType the objectType to set
     */
    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * @return the presentation
     */
    public String getPresentation() {
        return presentation;
    }

    /**
     * @param presentation the presentation to set
     */
    public void setPresentation(String presentation) {
        this.presentation = presentation;
    }

    /**
     * @return the progressAnswer
     */
    public String getProgressAnswer() {
        return progressAnswer;
    }

    /**
     * @param progressAnswer the progressAnswer to set
     */
    public void setProgressAnswer(String progressAnswer) {
        this.progressAnswer = progressAnswer;
    }

    /**
     * @return the progressIsAccomplished
     */
    public boolean isProgressIsAccomplished() {
        return progressIsAccomplished;
    }

    /**
     * @param progressIsAccomplished the progressIsAccomplished to set
     */
    public void setProgressIsAccomplished(boolean progressIsAccomplished) {
        this.progressIsAccomplished = progressIsAccomplished;
    }

    /**
     * @return the progressLastAttemptDate
     */
    public Date getProgressLastAttemptDate() {
        return progressLastAttemptDate;
    }

    /**
     * @param progressLastAttemptDate the progressLastAttemptDate to set
     */
    public void setProgressLastAttemptDate(Date progressLastAttemptDate) {
        this.progressLastAttemptDate = progressLastAttemptDate;
    }

    /**
     * @return the progressNumberOfAttempts
     */
    public int getProgressNumberOfAttempts() {
        return progressNumberOfAttempts;
    }

    /**
     * @param progressNumberOfAttempts the progressNumberOfAttempts to set
     */
    public void setProgressNumberOfAttempts(int progressNumberOfAttempts) {
        this.progressNumberOfAttempts = progressNumberOfAttempts;
    }

    /**
     * @return the progressObjectOrder
     */
    public int getProgressObjectOrder() {
        return progressObjectOrder;
    }

    /**
     * @param progressObjectOrder the progressObjectOrder to set
     */
    public void setProgressObjectOrder(int progressObjectOrder) {
        this.progressObjectOrder = progressObjectOrder;
    }

    public String getProgressTakenPhotoReference() {
        return progressTakenPhotoReference;
    }

    public void setProgressTakenPhotoReference(String progressTakenPhotoReference) {
        this.progressTakenPhotoReference = progressTakenPhotoReference;
    }

    /**
     * Copies the database-backed collection into a new ArrayList so callers can index it. Any
     * exception is swallowed, including the one thrown when the collection is null, so the result
     * is an empty or partly filled list rather than an error.
     */
    public List<Proposition> getPropositions() {

        ArrayList<Proposition> PropositionList = new ArrayList<Proposition>();

        try {
            for (Proposition item : propositions)
                PropositionList.add(item);
        } catch (Exception ex){

        }

        return PropositionList;
    }

    public void setPropositions(ForeignCollection<Proposition> Propositions) {
        this.propositions = Propositions;
    }

    /**
     * When the field is null, a fresh empty list is returned but not stored. Adding to that list
     * has no effect on this challenge; use addProposition instead.
     */
    public List<Proposition> getPropositionList() {
        return propositionList == null ? new ArrayList<Proposition>() : propositionList;
    }

    public void setPropositionList(List<Proposition> PropositionList) {
        this.propositionList = PropositionList;
    }

    /**
     * Creates the transient list on first use, so repeated calls accumulate in one list.
     */
    public void addProposition(Proposition Proposition) {
        if(propositionList == null)
            propositionList = new ArrayList<Proposition>();

        propositionList.add(Proposition);
    }

    /**
     * @return the question
     */
    public String getQuestion() {
        return question;
    }

    /**
     * @param question the question to set
     */
    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * @return the score
     */
    public int getScore() {
        return score;
    }

    /**
     * @param score the score to set
     */
    public void setScore(int score) {
        this.score = score;
    }

    /**
     * @return the stop
     */
    public Stop getStop() {
        return stop;
    }

    /**
     * @param stop the stop to set
     */
    public void setStop(Stop stop) {
        this.stop = stop;
    }

    /**
     * With a 1-based order, a next challenge exists while order is below the list size. With 3
     * challenges, order 2 gives true and order 3 gives false.
     */
    public boolean hasNextChallenge() {
        return this.getOrder() < this.getStop().getChallenges().size();
    }

    /**
     * Only order 1, the first position, has no predecessor.
     */
    public boolean hasPrevChallenge() {
        return this.getOrder() >  1;
    }

    /**
     * A 1-based order n is used directly as the 0-based index of the following element: order 2
     * reads index 2, the third challenge. An out-of-range index or a missing stop is caught and
     * yields null.
     */
    public Challenge getNextChallenge() {
        Challenge challengeItem = null;
        try {
            challengeItem = this.getStop().getChallenges().get(this.getOrder());
        } catch(Exception ex) {

        }
        return challengeItem;
    }

    /**
     * The previous challenge sits at index order − 2: order 2 reads index 0. Index errors are
     * caught and return null.
     */
    public Challenge getPrevChallenge() {
        Challenge challengeItem = null;
        try {
            challengeItem = this.getStop().getChallenges().get(this.getOrder() - 2);
        } catch(Exception ex) {

        }
        return challengeItem;
    }

    /**
     * Accomplished wins over everything else. With zero attempts the result is NOT_STARTED, or
     * FAILED once the tour's game is finished. With attempts below the maximum it is IN_PROGRESS,
     * or FAILED if the game is finished. Otherwise it is FAILED. For a maximum of 3: 2 attempts
     * give IN_PROGRESS and 3 give FAILED. With a maximum of 0, one attempt already gives FAILED.
     */
    public ChallengeStatusEnum getChallengeStatus() {
        return this.isProgressIsAccomplished() ?
                ChallengeStatusEnum.ACCOMPLISHED :
                this.getProgressNumberOfAttempts() == 0 ?
                        (this.getStop().getTour().isGameFinished() ? ChallengeStatusEnum.FAILED : ChallengeStatusEnum.NOT_STARTED) : (this.getMaximumNumberOfAttempts() > this.getProgressNumberOfAttempts() ?
                        (this.getStop().getTour().isGameFinished() ? ChallengeStatusEnum.FAILED : ChallengeStatusEnum.IN_PROGRESS) :
                        ChallengeStatusEnum.FAILED);
    }

    /**
     * userAnswer is a String for text answers, an ArrayList of Proposition for MCQ, and a Boolean
     * for FIND_OBJECT. It is the same object that is graded and that is turned into the stored
     * answer text.
     */
    public void registerUserAnswer(Context context, Object userAnswer)
    {
        Stop mStop = this.getStop();
        Tour mTour = mStop.getTour();

        // The tour is updated and saved before any status check, so it is marked and dated as
        // begun even when the answer below is rejected. An existing begin date is kept.
        mTour.setIsGameFinished(-1);
        if(mTour.getBeginDate() == null) {
            mTour.setBeginDate(new Date());
        }
        DatabaseManager.getInstance().updateTour(mTour);

        // Attempts are recorded only while the tour is not finished and the challenge is
        // NOT_STARTED or IN_PROGRESS. An answer to a FAILED or ACCOMPLISHED challenge changes
        // nothing on the challenge.
        if(mTour.isGameFinished() ||
                (this.getChallengeStatus() != ChallengeStatusEnum.IN_PROGRESS &&
                        this.getChallengeStatus() != ChallengeStatusEnum.NOT_STARTED))
            return;

        // Grading happens before the counter is incremented. For TAKE_PHOTO, isAnswerCorrect also
        // sets the photo reference as a side effect.
        this.setProgressIsAccomplished(isAnswerCorrect(userAnswer));
        this.setProgressLastAttemptDate(new Date());
        this.setProgressNumberOfAttempts(this.getProgressNumberOfAttempts() + 1);

        // Stays empty for answers that are neither a String nor an ArrayList, such as the Boolean
        // of FIND_OBJECT.
        String userAnswerString = "";

        if(userAnswer instanceof String)
            userAnswerString = (String)userAnswer;
        else if (userAnswer instanceof ArrayList<?>)
        {
            // Multiple choice
            try {
                for(Proposition itemProposition : (ArrayList<Proposition>)userAnswer) {
                    // For MCQ types only checked propositions are recorded, using their order when
                    // they have no text. Other list answers record every proposition's text
                    // whatever its flag.
                    if(this.getChallengeType() == ChallengeTypeEnum.MCQImage.getValue() ||
                            this.getChallengeType() == ChallengeTypeEnum.MCQText.getValue()) {
                        if(itemProposition.isFlag()) {
                            if(StringUtils.isEmpty(itemProposition.getText()))
                                userAnswerString += itemProposition.getOrder() + ", ";
                            else
                                userAnswerString += itemProposition.getText() + ", ";
                        }
                    } else {
                        userAnswerString += itemProposition.getText() + ", ";
                    }
                }

                // Each part was appended with a trailing ", ", so two characters are cut: "A, B, "
                // becomes "A, B". If nothing was appended, for example an MCQ with no option
                // checked, a localized message is stored instead.
                if(userAnswerString.length() > 0)
                    userAnswerString = userAnswerString.substring(0, userAnswerString.length()-2);
                else
                    userAnswerString = context.getResources().getString(R.string.mcq_no_option_choosed);
            } catch(Exception e) { }
        }

        // On success the stored answer is the challenge's goodAnswer rather than what the user
        // typed. On failure it is the user's text.
        if(!this.isProgressIsAccomplished())
            this.setProgressAnswer(userAnswerString);
        else
            this.setProgressAnswer(this.getGoodAnswer());

        // For a String answer this repeats the reference already set in isAnswerCorrect. For other
        // answer types it stores the built string.
        if(this.getChallengeType() == ChallengeTypeEnum.TakePhoto.getValue())
            this.setProgressTakenPhotoReference(userAnswerString);

        // The challenge is saved only once, after all progress fields are set.
        DatabaseManager.getInstance().updateChallenge(this, true);

        // If this attempt left the challenge FAILED and its stop has isUnlockWhenAccomplished set,
        // every NOT_STARTED or IN_PROGRESS challenge in every stop of the tour is skipped.
        // skipChallenge saves each one separately. This challenge is already FAILED, so it is not
        // skipped again.
        if(this.getChallengeStatus() == ChallengeStatusEnum.FAILED && mStop.isUnlockWhenAccomplished()) {
            for(Stop stopItem : mTour.getStops()) {
                for(Challenge challengeItem : stopItem.getChallenges()) {
                    if(challengeItem.getChallengeStatus() == ChallengeStatusEnum.NOT_STARTED ||
                            challengeItem.getChallengeStatus() == ChallengeStatusEnum.IN_PROGRESS) {
                        challengeItem.skipChallenge();
                    }
                }
            }
        }
    }

    /**
     * Case labels are the type codes above. An unknown type is never correct.
     */
    @SuppressLint("DefaultLocale")
    private boolean isAnswerCorrect(Object userAnswer) {

        // Stays false for unknown types, and for MCQ or FIND_OBJECT answers of the wrong shape.
        boolean res = false;

        switch (this.getChallengeType()) {
            // Correct if any proposition's text equals the answer after both are lowercased,
            // trimmed and passed through StringUtils.removeAccents. " Paris" and "paris" match.
            // toLowerCase uses the default locale, which is why the lint warning is suppressed.
            case QUESTION:
                for(Proposition item : this.getPropositions()) {

                    if(StringUtils.removeAccents(item.getText().toLowerCase().trim()).equals(StringUtils.removeAccents(userAnswer.toString().toLowerCase().trim()))) {
                        res = true;
                        break;
                    }
                }
                break;

            // Compares the flag of each expected proposition with the answer at the same index, so
            // the answer list must be in getPropositions order. Expected flags [T,F,T] against
            // [T,T,T] fail at index 1. A shorter answer list throws and yields false; extra
            // entries are ignored, and no propositions at all gives true.
            case MCQTEXT:
            case MCQIMAGE:
                List<Proposition> goods = this.getPropositions();

                try {
                    ArrayList<Proposition> answers = (ArrayList<Proposition>)userAnswer;

                    int i = 0;

                    res = true;
                    for(; i < goods.size(); i++)
                        if(goods.get(i).isFlag() != answers.get(i).isFlag()) {
                            res = false;
                            break;
                        }
                } catch (Exception ex) {
                    res = false;
                }
                break;

            // The expected text is all proposition texts joined with no separator, in the
            // collection's order. Texts "sun" and "flower" give "sunflower", which "SunFlower"
            // matches. Nothing is trimmed here, so " sunflower" does not match.
            case BLANKS:
                String correctAnswer = "";
                for(Proposition item : this.getPropositions())
                    correctAnswer += item.getText();
                res = StringUtils.removeAccents(correctAnswer.toLowerCase()).equals(StringUtils.removeAccents(userAnswer.toString().toLowerCase()));
                break;

            // Only a Boolean counts. A null answer fails on unboxing and any other type fails on
            // the cast; both are caught and give false.
            case FIND_OBJECT:
                try {
                    res = (Boolean)userAnswer;
                } catch (Exception ex) {
                    res = false;
                }
                break;

            // Any photo answer counts as correct. The answer's toString is stored as the photo
            // reference.
            case TAKE_PHOTO:
                this.setProgressTakenPhotoReference(userAnswer.toString());
                res = true;
                break;

            default:
                break;
        }

        return res;
    }

    /**
     * Counts a wrong attempt without grading and without the status and tour checks of
     * registerUserAnswer, then saves. It can therefore push the count past the maximum or change a
     * finished challenge.
     */
    public void addFailedAttempt() {
        this.setProgressIsAccomplished(false);
        this.setProgressLastAttemptDate(new Date());
        this.setProgressNumberOfAttempts(this.getProgressNumberOfAttempts() + 1);

        DatabaseManager.getInstance().updateChallenge(this, true);
    }

    /**
     * Setting attempts to maximum + 1 makes maximum > attempts false, so getChallengeStatus
     * returns FAILED. A maximum of 3 stores 4. The tour's flag is changed in memory only; only the
     * challenge is saved.
     */
    public void skipChallenge() {
        this.setProgressIsAccomplished(false);
        this.getStop().getTour().setIsGameFinished(-1);
        this.setProgressLastAttemptDate(new Date());
        this.setProgressNumberOfAttempts(this.getMaximumNumberOfAttempts() + 1);

        DatabaseManager.getInstance().updateChallenge(this, true);
    }

    /**
     * Any type other than None counts, including Puzzle, Letter and values with no enum constant.
     */
    public boolean hasObjectToWin() {
        return this.getObjectType() != ObjectTypeEnum.None.getValue();
    }

    /**
     * Audio and Text objects show bundled icons. Every other type decodes the file that
     * FileUtils.getGameImagesPath resolves for objectBlobReference. BitmapFactory returns null for
     * an unreadable file, and exceptions are printed, so callers must handle null.
     */
    public Bitmap getObjectImage(Context context) {

        Bitmap bitmap = null;

        try {
            if(this.getObjectType() == ObjectTypeEnum.Audio.getValue()) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gaming_inventory_bigicon_sound);
            } else if(this.getObjectType() == ObjectTypeEnum.Text.getValue()) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gaming_inventory_bigicon_text);
            } else {
                bitmap = BitmapFactory.decodeFile(FileUtils.getGameImagesPath(this.getObjectBlobReference()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns the same field as getTakenPhotoPreviewReference; neither method stores a separate
     * preview.
     */
    public String getTakenPhoto() {
        return this.getProgressTakenPhotoReference();
    }

    /**
     * Only Letter objects wrap the name in the object_title format string. Other types return
     * objectName as is, which may be null.
     */
    public String getObjectTitle(Context context) {

        String res = "";

        if(this.getObjectType() == Challenge.ObjectTypeEnum.Letter.getValue()) {
            res = context.getResources().getString(R.string.object_title, this.getObjectName());
        } else {
            res = this.getObjectName();
        }

        return res;
    }

    /**
     * The unit label comes from the score_unit_enum array at the index given by the tour's
     * getScoreUnit. An index outside that array throws ArrayIndexOutOfBoundsException.
     */
    public String getScoreString(Context context) {
        return context.getResources().getString(R.string.score_string, this.getScore(), context.getResources().getStringArray(R.array.score_unit_enum)[this.getStop().getTour().getScoreUnit()]);
    }

    public String getTakenPhotoPreviewReference() {
        return this.getProgressTakenPhotoReference();
    }
}
