/*
 * Handles single taps on the two comparison images during play. Each image view's hit rect is
 * tested against the tap. A tap inside one is checked against every difference rect, padded by
 * extra_diff_pad. Hitting an unfound difference marks it found, redraws both images and reports to
 * the fragment; touching an already found one changes nothing. A tap elsewhere on the images shows
 * a shrinking marker at the tap and costs one heart, which is saved to the stages provider; at
 * zero hearts the game-over screen is shown.
 */
package ru.galnero.differences.fivedef;

import android.content.ContentValues;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import ru.galnero.differences.R;
import ru.galnero.differences.fivedef.view.DiffArea;
import ru.galnero.differences.fivedef.view.DiffsImageView;
import ru.galnero.differences.provider.Info;

public class CompareGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final FragmentCompare fragment;

    public CompareGestureListener(FragmentCompare fragmentCompare) {
        this.fragment = fragmentCompare;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // Taps are ignored once the level is complete or the game is over, but the container's
        // performClick at the end still runs.
        if (!this.fragment.isLevelComplete()) {
            FragmentCompare compare = this.fragment;
            if (!compare.gameOver) {
                boolean hitFound = false;
                boolean pressWithinImages = false;
                boolean hitFalse = false;
                Rect imageContainerRect = new Rect();
                compare.imagesContainer.getHitRect(imageContainerRect);
                for (int i = 0; i < compare.diffsImageViews.length; i++) {
                    DiffsImageView imageView = compare.diffsImageViews[i];
                    Rect hitRect = new Rect();
                    imageView.getHitRect(hitRect);
                    if (hitRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                        pressWithinImages = true;
                        // The point tested against getDiffRect is the tap minus the view's left
                        // and top; e.g. a tap at (350, 120) on a view whose rect starts at (300,
                        // 0) tests (50, 120).
                        PointF pressPoint = new PointF(motionEvent.getX() - hitRect.left,
                                motionEvent.getY() - hitRect.top);
                        for (int j = 0; j < imageView.diffAreas.size(); j++) {
                            DiffArea diff = imageView.diffAreas.get(j);
                            if (imageView.getDiffRect(j,
                                    compare.requireActivity().getResources().getDimension(R.dimen.extra_diff_pad))
                                    .contains(pressPoint.x, pressPoint.y)) {
                                // Only an unfound difference counts. The break ends the inner loop
                                // at the first one, and hitFound then ends the outer loop too.
                                if (diff.state != DiffArea.DiffState.found) {
                                    diff.state = DiffArea.DiffState.found;
                                    imageView.invalidate();
                                    // The (i+1) modulo length index picks the other image, e.g. i
                                    // 1 of 2 gives 0, so the found mark is redrawn on both sides.
                                    compare.diffsImageViews[(i+1)%compare.diffsImageViews.length].invalidate();
                                    compare.onDiffFound(j);
                                    hitFound = true;
                                    break;
                                }
                                // the tap landed on a difference that was already found
                                hitFalse = true;
                            }
                        }
                    }
                    if (hitFound) {
                        break;
                    }
                }
                if (hitFound) {
                    if(compare.compareCallbacks!=null)
                        compare.compareCallbacks.onBoardSideChanged(true);
                    this.fragment.onGestureEvent(motionEvent);
                }
                // A penalty needs a tap inside an image that touched no difference at all;
                // touching only found differences sets hitFalse and skips it.
                if (!hitFound && pressWithinImages && !hitFalse) {
                    if(compare.compareCallbacks!=null)
                        compare.compareCallbacks.onBoardSideChanged(false);
                    compare.wrongPositionContainer.setVisibility(View.VISIBLE);
                    View container = compare.wrongPositionContainer;
                    float markerX = motionEvent.getX();
                    float markerY = motionEvent.getY();
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(compare.wrongPressSize, compare.wrongPressSize);
                    final RelativeLayout.LayoutParams imagesParams = (RelativeLayout.LayoutParams)compare.imagesContainer.getLayoutParams();
                    // The marker is centred on the tap in the parent's coordinates; e.g. tap x
                    // 100, leftMargin 20, wrongPressSize 60 gives 100 + 20 - 30 = 90.
                    markerX = (int) ((markerX + imagesParams.leftMargin)-(compare.wrongPressSize /2.0f));
                    markerY = (int) ((markerY + imagesParams.topMargin)-(compare.wrongPressSize /2.0f));
                    // Near the right edge the marker is anchored to the parent's right instead;
                    // e.g. leftMargin 20, rightMargin 20, width 500, size 60 gives a threshold of
                    // 460, and markerX 470 gives rightMargin 20 + 20 + 500 - 60 - 470 = 10.
                    if(markerX > (imagesParams.leftMargin + compare.imagesContainer.getMeasuredWidth() - compare.wrongPressSize)){
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
                        params.rightMargin = imagesParams.leftMargin + imagesParams.rightMargin + compare.imagesContainer.getMeasuredWidth() -
                                compare.wrongPressSize - (int)markerX;
                    }else {
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
                        params.leftMargin = (int) markerX;
                    }
                    params.topMargin = (int) markerY;
                    container.setLayoutParams(params);
                    View currentView = compare.wrongPositionContainer;
                    // The marker shrinks to nothing about its own centre over one second, and
                    // fillAfter keeps that final state when the animation ends.
                    compare.wrongPressAnimation = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,
                            Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                    compare.wrongPressAnimation.setFillAfter(true);
                    compare.wrongPressAnimation.setDuration(1000L);
                    compare.wrongPressAnimation.setAnimationListener(new HideOnAnimationEndListener(compare, currentView));
                    currentView.startAnimation(compare.wrongPressAnimation);
                    if(fragment.isAlive()) {
                        // heartsLeft is the number of hearts left. For example, noHearts 2 means 3
                        // left; after a miss, 2 are left and noHearts becomes 3.
                        int heartsLeft = 5 - fragment.imageData.noHearts;
                        // A heart is taken only while some remain. The new noHearts is written to
                        // this level's row of STAGES_URI by _id, and the heart icon for the new
                        // count is shown.
                        if(heartsLeft > 0) {
                            heartsLeft -= 1;
                            fragment.imageData.noHearts = 5 - heartsLeft;
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("no_hearts", fragment.imageData.noHearts);
                            fragment.requireActivity().getContentResolver().update(Info.STAGES_URI,
                                    contentValues, "_id=?", new String[]{String.valueOf(fragment.imageData.levelId)});
                            fragment.livesMarker.setImageResource(fragment.heartIcons[heartsLeft]);
                        }
                        // This covers both losing the last heart here and a miss made with none
                        // left, since heartsLeft then stays 0.
                        if (heartsLeft == 0) {
                            fragment.showGameOver(true, false, false, false, true, false);
                        }
                    }
                }
            }
        }
        // The container's performClick result is returned on every path, hit or miss.
        return this.fragment.imagesContainer.performClick();
    }
}
