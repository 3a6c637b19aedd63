/*
 * Runs a timed arithmetic quiz round for a single operator, taken from the "OPERATOR" extra or
 * picked at random. Each round draws operands into r1 and r2, computes result, and shows four
 * shuffled choices, one of which is the answer. It also starts a five-second countdown. A tap on a
 * choice or the countdown expiring ends the round through haltGame, which reveals the answer,
 * locks the choices and shows an ad. Continue starts the next round. Each right answer adds 10 to
 * the score, and the best score per operator is kept in shared preferences.
 */
package com.calberix.hdchannels.ui.mathgame;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.calberix.hdchannels.BaseActivity;
import com.calberix.hdchannels.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import kotlin.Unit;

public class TableHeroActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One of "+", "-", "/" or "X"; it picks the operand rules in initiateGame and is the
     * preferences key for the high score.
     */
    String inputOperator;

    private InterstitialAd mInterstitialAd;

    private TextView message, tvScore, tvResult, tvHighScore;
    private TextView opt1, opt2, opt3, opt4, tvContinue;
    private CountDownTimer timer;
    private MediaPlayer winSound, loseSound;
    private int progress = 0, r1, r2, result, score;
    private String MY_PREF_NAME = "HighScores";
    private AdView mAdView;

    /**
     * The four values shown on the options, in display order; opt1 shows index 0 through opt4 at
     * index 3.
     */
    List<Integer> randomizedOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_hero);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            inputOperator = bundle.getString("OPERATOR");
        } else {
            String[] operators = {"+", "-", "/", "X"};
            inputOperator = operators[new Random().nextInt(operators.length)];
        }
        winSound = MediaPlayer.create(this, R.raw.success);
        loseSound = MediaPlayer.create(this, R.raw.lose);
        tvContinue = findViewById(R.id.tvContinue);
        tvResult = findViewById(R.id.tvResult);
        tvScore = findViewById(R.id.tvScore);
        message = findViewById(R.id.tvMessage);
        tvHighScore = findViewById(R.id.tvHighScore);
        tvHighScore.setText(fetchOldHighScore() + "");
        opt1 = findViewById(R.id.tvOption1);
        opt2 = findViewById(R.id.tvOption2);
        opt3 = findViewById(R.id.tvOption3);
        opt4 = findViewById(R.id.tvOption4);

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateGame();
            }
        });
        // This first round also creates the timer that onBackPressed later cancels.
        initiateGame();
        tvScore.setText("0");


        loadBannerAd((LinearLayout) findViewById(R.id.game_quiz_ad_view_container));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling stops onFinish from playing the lose sound and halting after the screen is
        // left.
        timer.cancel();
        winSound.stop();
        loseSound.stop();
    }

    void initiateGame() {
        // Resets the progress value so the bar for the new round starts from zero.
        progress = 0;
        TextView textViewOne = findViewById(R.id.tvOne);
        TextView textViewTwo = findViewById(R.id.tvTwo);
        TextView textViewOperator = findViewById(R.id.tvOperator);

        switch (inputOperator) {
            case "+":

                r1 = generateRandomNumber(1, 100);
                r2 = generateRandomNumber(1, 100);
                result = r1 + r2;
                break;
            case "-":

                r1 = generateRandomNumber(1, 100);
                r2 = generateRandomNumber(1, 100);
                result = r1 - r2;
                break;
            case "/":

                getTwoRandomOperandsForDivision();
                // The divisor search guarantees an exact quotient, e.g. 84 / 12 gives 7.
                result = r1 / r2;
                break;
            case "X":

                r1 = generateRandomNumber(1, 30);
                r2 = generateRandomNumber(1, 30);
                result = r1 * r2;
                break;
        }
        tvResult.setText("??");
        textViewOperator.setText(inputOperator);
        textViewOne.setText("" + r1);
        textViewTwo.setText("" + r2);

        // Continue stays hidden while a round runs; haltGame shows it again.
        tvContinue.setVisibility(View.GONE);

        setupProgressBar();
        setupOptions();
        message.setText("Select the correct answer before time is out!!!");

        enableOptions();
    }

    // to make sure Integer division always produce no remainder
    // this takes care of the truncation issues naturally associated with devision.
    private void getTwoRandomOperandsForDivision() {
        // Operands are redrawn until r1 is a multiple of r2, e.g. 85 and 12 are rejected, while 84
        // and 12 are kept.
        r1 = generateRandomNumber(1, 200);
        r2 = generateRandomNumber(1, 200);
        if (((r1 % r2) == 0)) {
            nothing();
        } else {
            getTwoRandomOperandsForDivision();
        }
    }

    void setupOptions() {

        // Each tag is the option's index into randomizedOptions, which onClick uses to read the
        // chosen value.
        opt1.setTag(0);
        opt2.setTag(1);
        opt3.setTag(2);
        opt4.setTag(3);

        createOptionsArray();

    }

    void createOptionsArray() {
        randomizedOptions = new ArrayList<>();

        // Three distractors come from within 10 of the answer, e.g. 32 to 52 for a result of 42.
        // They can repeat each other or the answer.
        for (int i = 0; i < 3; i++) {
            randomizedOptions.add(generateRandomNumber(result - 10, result + 10));
        }
        randomizedOptions.add(result);

        // Shuffling moves the answer, appended last, to a random slot.
        Collections.shuffle(randomizedOptions);

        opt1.setText("" + randomizedOptions.get(0));
        opt2.setText("" + randomizedOptions.get(1));
        opt3.setText("" + randomizedOptions.get(2));
        opt4.setText("" + randomizedOptions.get(3));

    }

    void setupProgressBar() {
        ProgressBar pb = findViewById(R.id.progressBar);
        timer = new CountDownTimer(5000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Double arithmetic keeps the fraction, e.g. 3750 ms left gives (5000 - 3750) /
                // 5000 * 100 = 25 percent.
                progress = (int) ((5000.0 - millisUntilFinished) / 5000 * 100);
                pb.setProgress(progress);
            }

            @Override
            public void onFinish() {
                message.setText("Time up!");
                loseSound.start();
                haltGame();
            }
        }.start();
    }

    private int generateRandomNumber(int min, int max) {
        Random randomValue = new Random();
        // Adding 1 makes max inclusive, e.g. min 1 and max 100 give nextInt(100) + 1, which is 1
        // to 100.
        return randomValue.nextInt((max - min) + 1) + min;
    }

    @Override
    public void onClick(View v) {
        // A stopped MediaPlayer cannot start again without being prepared, so both sounds are
        // stopped, released and rebuilt before one plays.
        winSound.stop();
        loseSound.stop();
        winSound.release();
        loseSound.release();
        winSound = MediaPlayer.create(this, R.raw.success);
        loseSound = MediaPlayer.create(this, R.raw.lose);

        int tagValue = (int) v.getTag();
        // The answer is compared with the stored value for that slot, not with the view's text.
        if (result == randomizedOptions.get(tagValue)) {
            message.setText("Right answer!");
            score += 10;
            tvScore.setText("" + score);
            // Saving runs after each right answer, because the score only grows during a session.
            saveHighScore(score);
            winSound.start();
        } else {
            message.setText("Wrong Answer!");
            loseSound.start();
        }
        haltGame();
    }

    private void haltGame() {
        // Cancelling after a tap prevents the countdown from later reporting "Time up!" for a
        // round that is already over.
        timer.cancel();
        tvContinue.setVisibility(View.VISIBLE);
        tvResult.setText("" + result);
        disableOptions();
        // The callback only returns Unit.INSTANCE, as the Kotlin function type requires, so
        // nothing runs after the ad.
        showAdWithCallback(() -> Unit.INSTANCE);
    }

    private void disableOptions() {
        // Removing the listeners makes further taps do nothing until enableOptions runs in the
        // next round.
        opt1.setOnClickListener(null);
        opt2.setOnClickListener(null);
        opt3.setOnClickListener(null);
        opt4.setOnClickListener(null);
    }

    private void enableOptions() {
        opt1.setOnClickListener(this);
        opt2.setOnClickListener(this);
        opt3.setOnClickListener(this);
        opt4.setOnClickListener(this);
    }

    private void saveHighScore(int score) {
        int oldScore = fetchOldHighScore();
        // Using <= means a score equal to the stored one is written again, which leaves the value
        // unchanged.
        if (oldScore <= score) {
            SharedPreferences myPrefScore = getSharedPreferences(MY_PREF_NAME, MODE_PRIVATE);
            SharedPreferences.Editor prefEditorScore = myPrefScore.edit();
            // Each operator has its own key, so its best score is separate from the others.
            prefEditorScore.putInt(inputOperator, score);
            prefEditorScore.apply();
            tvHighScore.setText(Integer.toString(score));
        }
    }

    private int fetchOldHighScore() {
        SharedPreferences myPrefScore = getSharedPreferences(MY_PREF_NAME, MODE_PRIVATE);
        // An operator with no saved score reads as 0.
        return myPrefScore.getInt(inputOperator, 0);
    }

    /**
     * Has an empty body; it is called only when a divisor has been found.
     */
    private void nothing() {
    }

}
