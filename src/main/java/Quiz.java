import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

////////////////////////////////////////////////////////////////////////////////////////////////////
// Class   : Quiz
// Extends : MIDlet
//
// Main application controller. Manages quiz state, loading sequence, and screen navigation.
//
////////////////////////////////////////////////////////////////////////////////////////////////////
public class Quiz extends MIDlet implements Runnable {

    /* The display currently being used */
    public Display display;
    /* Loading screen status animation */
    public AnimationCanvas loadingScreen;
    /* The splash screen */
    public AnimationCanvas splashScreen;
    /* The alert for displaying sub menu results */
    public MessageAlert resultAlert;
    /* The score image for the result alert */
    public Image scoreImage;
    /* The question image for the question and answer forms */
    public Image questionImage;
    /* The help image for the instructions form */
    public Image helpImage;
    /* The settings image for the reset and difficulty forms */
    public Image settingsImage;
    /* The menu image for the main menu header */
    public Image menuImage;
    /* The about image for the about form */
    public Image aboutImage;
    /* The question form used to display questions */
    public ChoiceCanvas questionForm;
    /* The answer form used to display answers */
    public ChoiceCanvas answerForm;
    /* The difficulty form */
    public ChoiceCanvas difficultyForm;
    /* The reset results form */
    public ChoiceCanvas resetForm;
    /* The about form */
    public ChoiceCanvas aboutForm;
    /* The menu for the quiz */
    public MenuCanvas menuCanvas;
    /* The instructions for the quiz */
    public ChoiceCanvas instructionsForm;
    /* The complete question bank */
    public QuestionBank quizData;
    /* The current question being asked */
    public Question currentQuestion;
    /* The current index for asking questions */
    public int questionIndex;
    /* The number of correct answers */
    public int correctCount;
    /* The worker thread used to load the questions */
    public QuestionLoader worker;
    /* The game difficulty 0=novice,1=expert,2=time limit */
    public int difficulty = 0;
    /* Which stage of the loading process we are on */
    private int loadStage = 0;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    //
    // Create the loading screen and start preloading resources
    public Quiz() {
        // Set the currrent Display object
        display = Display.getDisplay(this);
        // Create the quiz loading screen: 7 frames 35 pixels wide in 1 row, on white
        loadingScreen = new AnimationCanvas("/loading.png", 35, 7, 0xffffff, 1);
        // Started before setCurrent so the animation is already running when the loading screen
        // first appears.
        loadingScreen.start();
        // Display the loading screen
        display.setCurrent(loadingScreen);
        // Set the first stage to begin preloading resources
        this.loadStage = 0;
        // Start a worker thread to preload the image resources
        new Thread(this).start();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // saveDifficulty(int)
    // Params      : The difficulty setting
    //
    // Stores the difficulty of the game for future sessions
    public final void saveDifficulty(int difficulty) {
        // Any store failure is swallowed after the field is set, so the new difficulty still
        // applies for this session even if it is not persisted.
        try {
            // Set the difficulty
            this.difficulty = difficulty;
            // Store the difficulty for future sessions
            PrefsStore.save(difficulty, "quizdiff");
        } catch (Exception e) {
            // Indicate a problem
            System.out.println("difficulty saving exception");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // loadDifficulty()
    //
    // Gets the stored difficulty of the game
    public final void loadDifficulty() {
        // Default difficulty = Novice
        int difficulty = 0;
        // Read the game difficulty
        try {
            // Check if the record already exists
            if (PrefsStore.exists("quizdiff")) {
                // Load the difficulty of the game from the store
                difficulty = PrefsStore.toInt(PrefsStore.load("quizdiff"));
            }
        } catch (Exception e) {
            // Error loading the game data
            e.printStackTrace();
        }
        // Set the game difficulty
        this.difficulty = difficulty;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // run()
    //
    // Preloads resources in two stages: first the images and the splash screen, then the forms
    // and the main menu
    public void run() {
        // Check which stage of the game we are at
        if (this.loadStage == 0) {
            // Create the fixed form cpnrols
            Ui.init();
            // Load resources into memory
            try {
                // Attempt to load the image
                this.scoreImage = Image.createImage("/score.png");
                // Attempt to load the image
                this.questionImage = Image.createImage("/question.png");
                // Attempt to load the image
                this.helpImage = Image.createImage("/help.png");
                // Attempt to load the image
                this.settingsImage = Image.createImage("/settings.png");
                // Attempt to load the image
                this.menuImage = Image.createImage("/menu.png");
                // Attempt to load the image
                this.aboutImage = Image.createImage("/about.png");
            } catch (Exception e) {
            }
            // Load the game difficulty
            this.loadDifficulty();
            // Create the splash screen
            this.splashScreen = new AnimationCanvas("/splash.png");
            // Set the splash quiz loader
            this.splashScreen.setListener(this);
            // Display the splash screen
            this.display.setCurrent(this.splashScreen);
            // return to the display
            return;
        } else {
            // Unload the splash screen
            if (this.splashScreen != null) {
                // The splash image is only needed once; dropping it before the forms and menu are
                // built frees memory for them on small devices.
                this.splashScreen.unloadImage();
                // Nulling the field also stops onLoaded from matching this canvas again, so a
                // second stage-one load cannot start.
                this.splashScreen = null;
                // Reclaim memory
                System.gc();
            }
        }
        // Create the reset form
        this.resetForm = new ChoiceCanvas(this.settingsImage);
        // Option order matters: index 1 means "Yes", which handleCommand tests before calling
        // resetResults.
        this.resetForm.setHeader("Reset Quiz");
        this.resetForm.setQuestion("This will clear your current progress, are you sure you want to reset the quiz?");
        this.resetForm.addOption("No");
        this.resetForm.addOption("Yes");
        // Left title is shown as Cancel and right as Continue, matching the softLeftKey and
        // softRightKey handling for this form.
        this.resetForm.setTitles("Cancel", "Continue");
        this.resetForm.setTimeoutListener(this);
        this.resetForm.setQuiz(this);
        // Create the difficulty form
        this.difficultyForm = new ChoiceCanvas(this.settingsImage);
        this.difficultyForm.setHeader("Difficulty");
        this.difficultyForm.setQuestion("Game Difficulty");
        // Option indices 0, 1 and 2 are the stored difficulty values; 2 is tested elsewhere to
        // show the question timer.
        this.difficultyForm.addOption("Novice");
        this.difficultyForm.addOption("Expert");
        this.difficultyForm.addOption("Time Limit");
        // Uses the value read by loadDifficulty in stage zero, which always runs before this
        // stage.
        this.difficultyForm.checkOption(difficulty);
        this.difficultyForm.setTitles("Back", "Save");
        this.difficultyForm.setTimeoutListener(this);
        this.difficultyForm.setQuiz(this);
        // Create the resultAlert message form
        this.resultAlert = new MessageAlert();
        this.resultAlert.setImage(this.scoreImage);
        this.resultAlert.setBackground(0xffffff);
        // The alert reports back to this controller, so its buttons lead into the round and menu
        // handling here.
        this.resultAlert.setListener(this);
        // Create the instructions form
        this.instructionsForm = new ChoiceCanvas(this.helpImage);
        this.instructionsForm.setHeader("Instructions");
        this.instructionsForm.setQuestion("The World Cup Quiz contains 1,000 questions which appear in groups of 10 which are randomly generated.\n\nOnce a group of ten has been answered correctly the questions are cleared from the database and you then move on to the next 10.\n\nIf you get a question wrong you have to start another group of 10 randomly chosen questions. The aim is to answer all the questions correctly.\n\nThere are 3 difficulty settings that can be set through the 'Difficulty' option on the main menu. The difficulty settings are:\n\nNovice - You will be given the correct answer after each question.\n\nExpert - The answers to each question are not given, even if you get one wrong.\n\nTime Limit - You have 10 seconds to answer each question before the game moves onto the next one.\n\nYou can check your current score in the 'Score' section, and you can reset the game using the 'Reset' option (beware this sets your score back to 0).\n\nIf you exit the game your current score will be saved until you come back.\n\n");
        // A null right title leaves only the Back action, so handleCommand reacts only to left and
        // menu keys for this form.
        this.instructionsForm.setTitles("Back", null);
        this.instructionsForm.setQuiz(this);
        // Create the about form
        this.aboutForm = new ChoiceCanvas(this.aboutImage);
        this.aboutForm.setHeader("About World Cup Quiz");
        this.aboutForm.setQuestion("This quiz is brought to you by Example Games.\n\nFor more information visit www.quizmaker.example or contact us on mobile@quizmaker.example");
        this.aboutForm.setTitles("Back", null);
        this.aboutForm.setQuiz(this);
        // Create the question form
        this.questionForm = new ChoiceCanvas(this.questionImage);
        // Same titles as the answer form so moving between question and feedback keeps the soft
        // key meaning.
        this.questionForm.setTitles("Menu", "Next Question");
        this.questionForm.setTimeoutListener(this);
        this.questionForm.setQuiz(this);
        // Create the answer form
        this.answerForm = new ChoiceCanvas(this.questionImage);
        // The right key here advances to the next question or to the round result, depending on
        // questionIndex.
        this.answerForm.setTitles("Menu", "Next Question");
        this.answerForm.setTimeoutListener(this);
        this.answerForm.setQuiz(this);
        // Create the menu form for the quiz
        this.menuCanvas = new MenuCanvas(this.menuImage, this);
        // Load the new question data object
        this.quizData = new QuestionBank(this);
        // Display the main menu canvas
        this.display.setCurrent(this.menuCanvas);
        // Update the loading screen with the background image
        this.loadingScreen.setBackground(this.questionImage);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // startApp()
    //
    // Called when the quiz is started
    // Currently not implemented
    public void startApp() {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // destroyApp(boolean)
    // Params      : Whether the destruction is unconditional
    //
    // Called when the quiz is destroyed
    public void destroyApp(boolean forced) {
        // Stop the question timer if active; the forms are built only after the splash screen
        if (this.questionForm != null) this.questionForm.stopTimer();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // pauseApp()
    //
    // Called when the quiz is paused
    // Currently not implemented
    public void pauseApp() {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // returnToMenu()
    //
    // This will display the main menu
    public final void returnToMenu() {
        // Stop the question timer if active
        this.questionForm.stopTimer();
        // Display the menu form
        this.display.setCurrent(this.menuCanvas);
    }

    /**
     * Dispatches a MenuCanvas entry constant; values outside START_QUIZ through EXIT are ignored.
     */
    public final void handleMenuSelection(int selected) {
        // Check which selection was made
        switch (selected) {
            // Both counters are cleared before the finished check, so a finished quiz also starts
            // from zero.
            case MenuCanvas.START_QUIZ:
                // Set intial game options
                this.correctCount = 0;
                // Start game with first question
                this.questionIndex = 0;
                // Check if the played completed the quiz
                if (this.quizData.isFinished()) {
                    // Set resultAlert so we show a different screen
                    this.resultAlert.setMessage("\nCongratulations\n\nYou have Completed\n the game!!");
                    // The completed screen offers only Menu, since there are no questions left to
                    // load.
                    this.resultAlert.setClosable(false);
                    // Set the buttons for the resultAlert
                    this.resultAlert.setButtons("Menu", null);
                    // Display the resultAlert
                    this.display.setCurrent(this.resultAlert);
                    // Done
                    return;
                }
                // Display the loader screen while we load the questions
                this.display.setCurrent(this.loadingScreen);
                // Release any previous loader thread
                this.worker = null;
                // Reclaim memory
                System.gc();
                // Launch a new loader thread
                this.worker = new QuestionLoader(this, this.quizData);
                // Load the questions
                this.worker.start();
                // The loading screen stays shown until the QuestionLoader thread hands control
                // back.
                break;
            case MenuCanvas.SCORE:
                // Set resultAlert so we show a different screen
                this.resultAlert.setMessage("\nYou Have Scored\n\n" + this.quizData.getAnsweredCount() + " out of 1000");
                this.resultAlert.setClosable(false);
                // Set the buttons for the resultAlert
                this.resultAlert.setButtons("Back", null);
                // Display the resultAlert
                this.display.setCurrent(this.resultAlert);
                // Only Back is offered; the score view has no follow-on action.
                break;
            case MenuCanvas.INSTRUCTIONS:
                // Display the instructions form
                this.instructionsForm.resetView();
                this.display.setCurrent(this.instructionsForm);
                break;
            case MenuCanvas.DIFFICULTY:
                // Mark the current difficulty as selected
                this.difficultyForm.checkOption(this.difficulty);
                // Display the difficulty form
                this.display.setCurrent(this.difficultyForm);
                break;
            case MenuCanvas.ABOUT:
                // Display the about form
                this.aboutForm.resetView();
                this.display.setCurrent(this.aboutForm);
                break;
            case MenuCanvas.RESET:
                // Reset option not selected
                this.resetForm.checkOption(0);
                // Display the reset form
                this.display.setCurrent(this.resetForm);
                break;
            case MenuCanvas.EXIT:
                // Exit the quiz
                this.exitApp();
                break;
        }
    }

    /**
     * Stops the timer via destroyApp first; notifyDestroyed does not call destroyApp itself.
     */
    public final void exitApp() {
        // Exit the quiz
        this.destroyApp(false);
        // Reclaim memory
        System.gc();
        // Notify AMS that we are done
        this.notifyDestroyed();
    }

    public final void showRoundResult() {
        // Set for every result, so each round outcome must be dismissed with a button.
        this.resultAlert.setClosable(false);
        // We scored 10 so we show the ten corrct alert as appropriate
        if (this.correctCount == 10) {
            // Check if all questions have been completed
            if (this.quizData.isFinished()) {
                // Set message
                this.resultAlert.setMessage("\nCongratulations!\n\nYou have Completed \nthe game!!");
                // Set the buttons for the resultAlert
                this.resultAlert.setButtons("Menu", null);
            } else {
                // Set messaage
                this.resultAlert.setMessage("\nWell Done!\n\nContinue to the next\n10 questions");
                // Set the buttons for the resultAlert
                this.resultAlert.setButtons("Menu", "Next Round");
            }
            // Display the resultAlert message
            this.display.setCurrent(this.resultAlert);
        } else {
            // Set formatted message
            this.resultAlert.setMessage("\nYou Have Scored\n\n" + this.correctCount + " out of 10");
            // Set the buttons for the resultAlert
            this.resultAlert.setButtons("Menu", "Next Round");
            // Display the resultAlert score
            this.display.setCurrent(this.resultAlert);
        }
    }

    /**
     * Fills the question form for index without displaying it or starting the timer.
     */
    public final void showQuestion(int index) {
        // Get the current question
        this.currentQuestion = this.quizData.getQuestion(index);
        // Restores the original answer order before shuffling, so each showing starts from the
        // same order and is then randomised.
        this.currentQuestion.resetOrder();
        this.currentQuestion.shuffle();
        // Reset the answer options
        this.questionForm.reset();
        // Difficulty 2 is Time Limit; only then is the countdown shown.
        this.questionForm.setTimerVisible(this.difficulty == 2);
        this.questionForm.resetTimer();
        // index is zero-based, so index 0 shows as "Question 1 of 10".
        this.questionForm.setHeader("Question " + (index + 1) + " of 10\nScore: " + this.correctCount);
        this.questionForm.setQuestion(this.currentQuestion.getText());
        // Exactly three answers are shown, so each question must supply at least three.
        this.questionForm.addOption(this.currentQuestion.getAnswer(0));
        this.questionForm.addOption(this.currentQuestion.getAnswer(1));
        this.questionForm.addOption(this.currentQuestion.getAnswer(2));
    }

    public final void showCurrentQuestion() {
        showQuestion(this.questionIndex);
        // The timer is started only after the form is filled, so a reset earlier in showQuestion
        // does not eat into the answer time.
        this.questionForm.startTimer();
        this.display.setCurrent(this.questionForm);
    }

    /**
     * index is the question just answered, since submitAnswer has already advanced questionIndex.
     */
    public final void showAnswerFeedback(int index, boolean correct) {
        String result = "Wrong!";
        if (correct) {
            result = "Correct!";
        }
        this.currentQuestion = this.quizData.getQuestion(index);
        // Order is reset without shuffling, so getCorrectIndex refers to the unshuffled answer
        // list here.
        this.currentQuestion.resetOrder();
        this.answerForm.reset();
        this.answerForm.setHeader(result + "\nScore: " + this.correctCount);
        this.answerForm.setQuestion(this.currentQuestion.getText());
        this.answerForm.addOption(this.currentQuestion.getAnswer(this.currentQuestion.getCorrectIndex()));
        // Only the correct answer is listed and it is pre-checked, showing it as the right choice.
        this.answerForm.checkOption(0);
        this.display.setCurrent(this.answerForm);
    }

    public final void submitAnswer() {
        // Stopped first so a timeout cannot fire while the answer is being processed or the next
        // screen is built.
        this.questionForm.stopTimer();
        // Guards against a late submit after the tenth question has already been handled.
        if (this.questionIndex >= 10) {
            return;
        }
        boolean correct = false;
        // A timed-out question with nothing checked counts as wrong unless the unchecked index
        // equals the correct index.
        if (this.currentQuestion.getCorrectIndex() == this.questionForm.findCheckedIndex()) {
            this.correctCount++;
            correct = true;
        }
        // Advanced before branching, so questionIndex now counts answered questions.
        this.questionIndex++;
        // Novice shows the feedback form; the round end is then handled when leaving that form.
        if (this.difficulty == 0) {
            showAnswerFeedback(this.questionIndex - 1, correct);
            return;
        }
        if (this.questionIndex >= 10) {
            if (this.correctCount == 10) {
                // Only a perfect 10 out of 10 marks the group answered, as the instructions
                // describe.
                this.quizData.markAnswered();
            }
            showRoundResult();
            return;
        }
        showCurrentQuestion();
    }

    /**
     * Starts a fresh round of 10; a finished quiz returns to the menu instead of loading
     * questions.
     */
    public final void restartQuiz() {
        this.correctCount = 0;
        this.questionIndex = 0;
        if (this.quizData.isFinished()) {
            returnToMenu();
            return;
        }
        this.display.setCurrent(this.loadingScreen);
        // The old loader reference is dropped before gc so its memory can be reclaimed before the
        // new thread is built.
        this.worker = null;
        System.gc();
        this.worker = new QuestionLoader(this, this.quizData);
        this.worker.start();
    }

    /**
     * Only the splash screen triggers stage one; other canvases reporting load are ignored.
     */
    public final void onLoaded(Canvas source) {
        if (source == this.splashScreen) {
            // Must be set before the thread starts, otherwise run would repeat stage zero.
            this.loadStage = 1;
            this.display.setCurrent(this.loadingScreen);
            new Thread(this).start();
        }
    }

    public final void handleCommand(ChoiceCanvas source, int command) {
        if (source == this.questionForm) {
            if (command == ChoiceCanvas.softLeftKey) {
                returnToMenu();
                return;
            }
            if (command == ChoiceCanvas.softRightKey) {
                // The first right press with a dialog open only closes it and does not submit.
                if (this.questionForm.dialogVisible) {
                    this.questionForm.hideDialog();
                    return;
                }
                // Submitting requires a checked option; the dialog asks for one instead.
                if (this.questionForm.findCheckedIndex() < 0) {
                    this.questionForm.showDialog("Select An Answer", "Please select an answer.");
                    return;
                }
                submitAnswer();
                return;
            }
        } else if (source == this.instructionsForm || source == this.aboutForm) {
            if (command == ChoiceCanvas.softLeftKey || command == ChoiceCanvas.menuKey) {
                returnToMenu();
                return;
            }
        } else if (source == this.answerForm) {
            if (command == ChoiceCanvas.softLeftKey || command == ChoiceCanvas.menuKey) {
                returnToMenu();
                return;
            }
            if (command == ChoiceCanvas.softRightKey) {
                // questionIndex reaches 10 only after the tenth answer, so this ends the round.
                if (this.questionIndex >= 10) {
                    if (this.correctCount == 10) {
                        this.quizData.markAnswered();
                    }
                    showRoundResult();
                } else {
                    showCurrentQuestion();
                }
                return;
            }
        } else if (source == this.resetForm) {
            if (command == ChoiceCanvas.softLeftKey || command == ChoiceCanvas.menuKey) {
                returnToMenu();
                return;
            }
            if (command == ChoiceCanvas.softRightKey) {
                if (this.resetForm.dialogVisible) {
                    // Closing the confirmation dialog also leaves the reset form for the menu.
                    returnToMenu();
                    this.resetForm.hideDialog();
                    return;
                }
                // Index 1 is "Yes"; any other choice leaves progress untouched.
                if (this.resetForm.findCheckedIndex() == 1) {
                    this.quizData.resetResults();
                    this.resetForm.showDialog("Quiz Reset", "Your quiz progress has been reset.");
                } else {
                    returnToMenu();
                }
                return;
            }
        } else if (source == this.difficultyForm) {
            if (command == ChoiceCanvas.softLeftKey || command == ChoiceCanvas.menuKey) {
                returnToMenu();
                return;
            }
            if (command == ChoiceCanvas.softRightKey) {
                // The checked index is saved directly as the difficulty, so option order must
                // match 0, 1 and 2.
                saveDifficulty(this.difficultyForm.findCheckedIndex());
                returnToMenu();
                return;
            }
        }
    }
}
