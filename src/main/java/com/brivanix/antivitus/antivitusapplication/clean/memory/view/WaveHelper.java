/*
 * Animates a WaveView by driving three of its float properties together: a horizontal wave shift
 * that loops every second, a water level that moves once from a start ratio to an end ratio, and a
 * wave amplitude that swings back and forth. Callers must set the start ratio, end ratio and
 * duration first, because startAnimation reads them when it builds the animators. When the water
 * level arrives, the helper sets mIsAnimaFinish and calls the registered listener's endAnima.
 */
package com.brivanix.antivitus.antivitusapplication.clean.memory.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WaveHelper {

    private WaveView mWaveView;
    // 动画
    private AnimatorSet mAnimatorSet;
    // 水面结束进度
    private float mEndWaterLevelRatio = 0;
    // 动画开始进度
    private float mStartWaterLevelRatio = 0;
    // 用来判断动画是否进行中
    public boolean mIsAnimaFinish = true;
    //动画持续时间
    private int mDuration = 0;

    public void setDuration(int duration) {
        mDuration = duration;
    }


    public void setEndWaterLevelRatio(float endWaterLevelRatio) {
        mEndWaterLevelRatio = endWaterLevelRatio;
    }

    public void setStartWaterLevelRatio(float startWaterLevelRatio) {
        mStartWaterLevelRatio = startWaterLevelRatio;
    }

    public WaveHelper(WaveView waveView) {
        mWaveView = waveView;
    }

    public float getEndWaterLevelRatio() {
        return mEndWaterLevelRatio;
    }

    public void setAnimaStstus(boolean status) {
        mIsAnimaFinish = status;
    }

    public void startAnimation() {
        List<Animator> animatorList = new ArrayList<>();
        // horizontal animation.  水平移动动画
        // wave waves infinitely.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(
                mWaveView, "waveShiftRatio", 0f, 1f);
        // ObjectAnimator finds the setter from the property name, so WaveView must expose
        // setWaveShiftRatio; running 0 to 1 linearly over 1000 ms forever gives one full shift per
        // second.
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1 * 1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(waveShiftAnim);

        // 垂直移动动画
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(
                mWaveView, "waterLevelRatio", mStartWaterLevelRatio, mEndWaterLevelRatio);
        // Example: with start 0, end 0.6 and duration 2000, the level rises by 0.3 of the view
        // each second.
        waterLevelAnim.setDuration(mDuration);
        waterLevelAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(waterLevelAnim);

        // 水纹高度的变化动画
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(
                mWaveView, "amplitudeRatio", 0.02f, 0.03f);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE runs the amplitude from 0.02 to 0.03 in 5 s and then back, so one full swell
        // takes 10 s.
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(amplitudeAnim);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animatorList);
        mWaveView.setShowWave(true);
        // Only the water-level animator gets this listener, since the other two repeat forever and
        // never end on their own.
        waterLevelAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mWaveView.setShowWave(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimaFinish = true;
                if (mWaveAnimaListener != null) {
                    mWaveAnimaListener.endAnima();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimatorSet.start();
    }

    private WaveAnimaListener mWaveAnimaListener;

    public void setWaveAnimaListener(WaveAnimaListener listener) {
        mWaveAnimaListener = listener;
    }

    public interface WaveAnimaListener {

        void endAnima();

        void startAnima();
    }

    public void cancel() {
        if (mAnimatorSet != null) {
            // Using end() rather than cancel() moves each animator to its final value and fires
            // the end callbacks, so the listener above still sets the finished flag and calls
            // endAnima.
            mAnimatorSet.end();
        }
    }
}
