/*
 * Loads a photo passed in the launching intent, fits it to the sticker view, and runs face
 * landmark detection in a background task. It then places one randomly chosen sticker of each of
 * four kinds (mouth, bite, eye, nose) over regions derived from the first face's landmarks.
 * Detection fills per-region screen rects plus a face angle, and the four apply methods read these
 * by index to scale, position and rotate one sticker per rect. When a list is empty, the apply
 * method falls back to a single centered sticker. Each apply method first removes the stickers
 * tagged with its kind's previous resource id, so the id fields must track what is on the view.
 * The switch menu item reapplies all four kinds with fresh picks, and save deselects stickers and
 * hands the view's bitmap to a save task whose callback opens the sharing screen.
 */
package com.km.ghostcameraphoto.ghostbooth;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.a.a.b.d_2;
import com.dexati.adclient.InterstitialHelper;
import com.dexati.face.algorithm.Feature;
import com.km.ghostcameraphoto.NoFaceDemoActivity;
import com.km.ghostcameraphoto.R;
import com.km.ghostcameraphoto.SharingActivity;
import com.km.ghostcameraphoto.utils.BitmapLoader;
import com.km.ghostcameraphoto.utils.ImageScaler;
import com.km.ghostcameraphoto.utils.LoadingDialog;
import com.km.ghostcameraphoto.utils.SaveImageTask;
import com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.stickers.BiteStickers;
import com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.stickers.EyeStickers;
import com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.stickers.MouthStickers;
import com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.stickers.NoseStickers;
import com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.stickers.StickerOption;
import com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.model.StickerItem;
import com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.view.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Implements the save task's callback, so a finished save leads straight to the sharing screen.
 */
public class GhostBoothActivity extends AppCompatActivity implements SaveImageTask.OnImageSavedListener {

    /**
     * Polygon through six landmarks of the first detected face, rebuilt on each detection and used
     * for the eye rect. Being static, it is reachable without an instance and keeps the last
     * detection's path after this activity is gone.
     */
    public static Path faceOutlinePath;

    private static final String TAG = GhostBoothActivity.class.getSimpleName();

    /**
     * Written on the detection task's worker thread and read by index on the main thread by the
     * apply methods. Only the first face is processed, so each list holds at most one entry.
     */
    public List<RectF> eyeRects = Collections.synchronizedList(new ArrayList<RectF>());
    public List<RectF> biteRects = Collections.synchronizedList(new ArrayList<RectF>());
    public List<RectF> mouthRects = Collections.synchronizedList(new ArrayList<RectF>());
    private List<RectF> noseRects = Collections.synchronizedList(new ArrayList<RectF>());
    private List<Float> faceAngles = Collections.synchronizedList(new ArrayList<Float>());
    /**
     * Photo loaded from the intent at display size. saveImage refuses to save while it is null,
     * and onDestroy recycles it.
     */
    Bitmap photoBitmap;

    private StickerView stickerView;
    Resources resources;

    /**
     * Landmarks of the first detected face. The region code reads fixed indices up to 61, so the
     * detector must return at least 62 points or the background task throws.
     */
    private PointF[] facePoints;

    /**
     * Resource id of the sticker currently shown for each kind. The apply methods remove stickers
     * tagged with the old id before storing the new one, so these must match what the view holds.
     */
    private int mouthResId;
    private int biteResId;
    private int eyeResId;
    private int noseResId;
    /**
     * Screen size in the current orientation, set by updateScreenSize. It is used both to load the
     * photo and to shift landmark bounds by half the gap between screen and bitmap.
     */
    private int displayHeight;
    private int displayWidth;

    /**
     * Path read from the launching intent; it is also handed to the face detector.
     */
    private String imageUri;
    private d_2 adManager;

    // Picks a random sticker resource from the given set
    private int randomStickerId(StickerOption[] options){
        // Creates a new Random on each call; an empty array makes nextInt throw
        // IllegalArgumentException.
        return options[new Random().nextInt(options.length)].getResId();
    }

    /**
     * Replaces all mouth stickers with ones using newStickerId. With detected rects it adds one
     * fitted, rotated sticker per rect; otherwise it adds a single sticker at double scale,
     * centered on the display (randomPosition true) or on the view.
     */
    private void applyMouthSticker(int newStickerId, boolean randomPosition) {
        // Runs before mouthResId changes, so it removes the stickers of the previous pick. If
        // decoding the new id fails below, this kind is left with no sticker, but the id is still
        // updated.
        stickerView.removeStickers(mouthResId);

        mouthResId = newStickerId;
        Bitmap stickerBitmap = BitmapFactory.decodeResource(getResources(), mouthResId);

        if (stickerBitmap != null) {
            Resources res = getResources();

            // Empty when detection has not filled the list, for example after a switch before the
            // task finishes, or when no face was processed.
            if (mouthRects.size() > 0){

                for (int i = 0; i < mouthRects.size(); i++) {
                    StickerItem item = new StickerItem(stickerBitmap, res);
                    // Tags the sticker so the next apply call can remove it by id.
                    item.setResId(mouthResId);
                    stickerView.addSticker(item);

                    item.setBorderColor(ContextCompat.getColor(this, R.color.colorAccent));
                    item.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_close_normal));

                    // faceAngles is read with the same index i, relying on the lists being filled
                    // in step. An angle of -30 degrees becomes -0.5 here.
                    item.setAngle(faceAngles.get(i) * 1f / 60f);

                    RectF mouthRect = mouthRects.get(i);
                    // Takes the smaller of the two ratios so the sticker fits inside the rect
                    // without distortion. For example, a 200x100 rect and a 400x100 bitmap give
                    // 0.5 and 1, so the scale is 0.5 and the sticker ends up 200x50.
                    float scaleX = mouthRect.width() / stickerBitmap.getWidth();
                    float scaleY = mouthRect.height() / stickerBitmap.getHeight();
                    float scale = scaleX < scaleY ? scaleX : scaleY;
                    item.setScaleX(scale);
                    item.setScaleY(scale);

                    stickerView.positionSticker(this, mouthRect);

                    Log.e(TAG, "faceAngle.get(i): " + faceAngles.get(i));

                    stickerView.invalidate();
                }
            }else{
                StickerItem item = new StickerItem(stickerBitmap, res);
                item.setResId(mouthResId);
                stickerView.addSticker(item);

                item.setBorderColor(ContextCompat.getColor(this, R.color.colorAccent));
                item.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_close_normal));

                // With randomPosition true the display center is used, otherwise the view's
                // center; the view reports 0 for its size before it is laid out.
                int centerX = randomPosition ? displayWidth / 2 : stickerView.getWidth() / 2;
                int centerY = randomPosition ? displayHeight / 2 : stickerView.getHeight() / 2;

                item.setScaleX(2.0f);
                item.setScaleY(2.0f);

                // Uses integer halves of the bitmap size. A 101x60 bitmap centered at (540, 960)
                // gives left 490, top 930, right 590, bottom 990.
                RectF mouthRect = new RectF(centerX - stickerBitmap.getWidth() / 2,
                        centerY - stickerBitmap.getHeight() / 2, centerX + stickerBitmap.getWidth() / 2,
                        centerY + stickerBitmap.getHeight() / 2);

                stickerView.positionSticker(this, mouthRect);

                stickerView.invalidate();
            }
        }
    }

    /**
     * Orders the metric pair by orientation so width is the longer side in landscape. For example,
     * metrics of 1080 and 1920 give 1080x1920 in portrait and 1920x1080 in landscape, whichever
     * way the metrics report them.
     */
    private void updateScreenSize(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();

        displayWidth = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Math.max(metrics.widthPixels, metrics.heightPixels)
                : Math.min(metrics.widthPixels, metrics.heightPixels);

        displayHeight = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Math.min(metrics.widthPixels, metrics.heightPixels)
                : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Converts the orientation vector to degrees with atan2(y, x) and subtracts 90. A vector along
     * +y gives 0, (1, 0) gives -90 and (-1, 0) gives 90.
     */
    public float faceAngleOf(PointF orientationPoint) {
        double rotateValue = Math.atan2(orientationPoint.y, orientationPoint.x);
        float zRotation = (float) Math.toDegrees(rotateValue);
        return zRotation - 90;
    }

    // Scales to the rect and rotates around (posX, posY)
    public Matrix buildFitMatrix(float foregroundWidth, float foregroundHeight, RectF rect, float zRotation, float posX, float posY) {
        // Every call in this class passes the rect's own width and height as the foreground size,
        // so the scale is 1 and the matrix only rotates. mapRect then replaces the rect with the
        // bounds of its rotated self: a 100x50 rect at (0,0) rotated 90 degrees around (50, 0)
        // maps to left 0, top -50, right 50, bottom 50.
        float scaleX = rect.width() / foregroundWidth;
        float scaleY = rect.height() / foregroundHeight;

        Matrix m = new Matrix();
        m.postTranslate(-posX, -posY);
        m.postScale(scaleX, scaleY);
        m.postRotate(zRotation);
        m.postTranslate(posX, posY);

        return m;
    }

    /**
     * Runs landmark detection on origBmp off the main thread and fills the region lists for the
     * first face. On completion it either applies random stickers or leaves for the no-face
     * screen.
     */
    private void detectFaceFeatures(final Bitmap origBmp) {
        new AsyncTask<Void, Void, Void>() {
            private PointF[][] faceResults;
            private LoadingDialog loadingDialog;
            private int statusBarHalf = 0;

            @Override
            protected void onPreExecute() {
                loadingDialog = new LoadingDialog(GhostBoothActivity.this);
                // Read on the main thread before the work starts; this half of the status bar
                // height is later subtracted from every rect's vertical offset.
                statusBarHalf = getStatusBarHeight() / 2;
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Coordinates come back in origBmp's pixel space, which is why the region code
                // below adds the gap between screen and bitmap.
                faceResults = Feature.detectFaces(GhostBoothActivity.this, origBmp, imageUri);

                // All five lists are cleared together before filling so their indices stay
                // aligned; they belong to this instance and are synchronized, and faceAngles is
                // filled first, so a switch on the main thread meanwhile finds each rect's angle.
                eyeRects.clear();
                biteRects.clear();
                mouthRects.clear();
                noseRects.clear();
                faceAngles.clear();

                // Only the first face is used; any further entries in faceResults are ignored.
                if (faceResults.length > 0) {
                    facePoints = faceResults[0];

                    int pointIndex = 0;
                    for (PointF p : facePoints) {
                        pointIndex++;
                        Log.e(TAG, "AD" + pointIndex + " : " + p);
                    }

                    // The first element of the orientation result is treated as a direction vector
                    // by faceAngleOf.
                    PointF orientationPoint = Feature.getOrientation(facePoints)[0];

                    float faceAngle = GhostBoothActivity.this.faceAngleOf(orientationPoint);
                    faceAngles.add(faceAngle);

                    Log.e(TAG, "faceAngle: " + faceAngle);

                    // mouth region
                    Path mouthPath = new Path();

                    // The bounds of this quadrilateral through four landmarks give the mouth
                    // region in bitmap coordinates.
                    mouthPath.moveTo(facePoints[4].x, facePoints[4].y);
                    mouthPath.lineTo(facePoints[61].x, facePoints[61].y);
                    mouthPath.lineTo(facePoints[59].x, facePoints[59].y);
                    mouthPath.lineTo(facePoints[8].x, facePoints[8].y);
                    mouthPath.close();

                    RectF mouthRectF = new RectF();
                    mouthPath.computeBounds(mouthRectF, true);

                    // Shifts bitmap coordinates by half the difference between screen and bitmap
                    // size; a 1080-wide screen and a 1000-wide bitmap add 40. Both operands are
                    // ints, so that halving is integer division before the float add.
                    int mouthX = (int) (mouthRectF.left + (displayWidth - origBmp.getWidth()) / 2);
                    int mouthY = (int) (mouthRectF.top + (displayHeight - origBmp.getHeight()) / 2);

                    // The rect starts half a height above the shifted top and ends a full height
                    // below it, making it 1.5 times the region's height.
                    RectF mouthDestRect = new RectF(mouthX, mouthY - mouthRectF.height() / 2, mouthX + mouthRectF.width(),
                            mouthY + mouthRectF.height());

                    // The net top becomes mouthY minus half the status bar. With height 40,
                    // statusBarHalf 12 and mouthY 500, the span 480..540 becomes 488..548.
                    mouthDestRect.offset(0, mouthRectF.height() / 2 - statusBarHalf);
                    // Rotates about the top center by the face angle, and the rect is replaced by
                    // the bounds of the rotated shape.
                    Matrix matrixMouth = buildFitMatrix(mouthDestRect.width(), mouthDestRect.height(), mouthDestRect, faceAngle,
                            mouthDestRect.centerX(), mouthDestRect.top);
                    matrixMouth.mapRect(mouthDestRect);
                    mouthRects.add(mouthDestRect);

                    // bite region
                    Path bitePath = new Path();

                    // Triangle through three landmarks; its bounds get the same shift, 1.5x height
                    // and top-center rotation as the mouth.
                    bitePath.moveTo(facePoints[1].x, facePoints[1].y);
                    bitePath.lineTo(facePoints[2].x, facePoints[2].y);
                    bitePath.lineTo(facePoints[61].x, facePoints[61].y);
                    bitePath.close();

                    RectF biteRectF = new RectF();
                    bitePath.computeBounds(biteRectF, true);

                    int biteX = (int) (biteRectF.left + (displayWidth - origBmp.getWidth()) / 2);
                    int biteY = (int) (biteRectF.top + (displayHeight - origBmp.getHeight()) / 2);

                    RectF biteDestRect = new RectF(biteX, biteY - biteRectF.height() / 2, biteX + biteRectF.width(),
                            biteY + biteRectF.height());

                    biteDestRect.offset(0, biteRectF.height() / 2 - statusBarHalf);
                    Matrix matrixBite = buildFitMatrix(biteDestRect.width(), biteDestRect.height(), biteDestRect, faceAngle,
                            biteDestRect.centerX(), biteDestRect.top);
                    matrixBite.mapRect(biteDestRect);
                    biteRects.add(biteDestRect);

                    // eye region
                    faceOutlinePath = new Path();

                    // Written into the static field, replacing the previous detection's path.
                    faceOutlinePath.moveTo(facePoints[0].x, facePoints[0].y);
                    faceOutlinePath.lineTo(facePoints[22].x, facePoints[22].y);
                    faceOutlinePath.lineTo(facePoints[24].x, facePoints[24].y);
                    faceOutlinePath.lineTo(facePoints[34].x, facePoints[34].y);
                    faceOutlinePath.lineTo(facePoints[54].x, facePoints[54].y);
                    faceOutlinePath.lineTo(facePoints[1].x, facePoints[1].y);
                    faceOutlinePath.close();

                    RectF faceOutlineRectF = new RectF();
                    faceOutlinePath.computeBounds(faceOutlineRectF, true);

                    int eyeX = (int) (faceOutlineRectF.left + (displayWidth - origBmp.getWidth()) / 2);
                    int eyeY = (int) (faceOutlineRectF.top + (displayHeight - origBmp.getHeight()) / 2);

                    // Widens the bounds by an eighth of their width on each side, so 160 wide
                    // becomes 200, and keeps the 1.5x height.
                    RectF eyeDestRect = new RectF(eyeX - faceOutlineRectF.width() / 8,
                            eyeY - faceOutlineRectF.height() / 2,
                            eyeX + faceOutlineRectF.width() + faceOutlineRectF.width() / 8,
                            eyeY + faceOutlineRectF.height());

                    eyeDestRect.offset(0, faceOutlineRectF.height() / 2 - statusBarHalf);
                    // Unlike the mouth and bite rects, this one pivots on its bottom center.
                    Matrix matrixEye = buildFitMatrix(eyeDestRect.width(), eyeDestRect.height(), eyeDestRect, faceAngle,
                            eyeDestRect.centerX(), eyeDestRect.bottom);
                    matrixEye.mapRect(eyeDestRect);
                    eyeRects.add(eyeDestRect);

                    // nose region
                    Path nosePath = new Path();

                    // The polygon revisits landmark 52, but only its bounds are used, so the
                    // repeated point does not change the rect.
                    nosePath.moveTo(facePoints[34].x, facePoints[34].y);
                    nosePath.lineTo(facePoints[44].x, facePoints[44].y);
                    nosePath.lineTo(facePoints[52].x, facePoints[52].y);
                    nosePath.lineTo(facePoints[58].x, facePoints[58].y);
                    nosePath.lineTo(facePoints[59].x, facePoints[59].y);
                    nosePath.lineTo(facePoints[60].x, facePoints[60].y);
                    nosePath.lineTo(facePoints[52].x, facePoints[52].y);
                    nosePath.lineTo(facePoints[54].x, facePoints[54].y);
                    nosePath.close();

                    RectF noseRectF = new RectF();
                    nosePath.computeBounds(noseRectF, true);

                    int noseX = (int) (noseRectF.left + (displayWidth - origBmp.getWidth()) / 2);
                    int noseY = (int) (noseRectF.top + (displayHeight - origBmp.getHeight()) / 2);

                    // Uses the same eighth-per-side widening and bottom-center pivot as the eye
                    // rect.
                    RectF destNoseRect = new RectF(noseX - noseRectF.width() / 8,
                            noseY - noseRectF.height() / 2,
                            noseX + noseRectF.width() + noseRectF.width() / 8,
                            noseY + noseRectF.height());

                    destNoseRect.offset(0, noseRectF.height() / 2 - statusBarHalf);
                    Matrix matrixNose = buildFitMatrix(destNoseRect.width(), destNoseRect.height(), destNoseRect,
                            faceAngle, destNoseRect.centerX(), destNoseRect.bottom);
                    matrixNose.mapRect(destNoseRect);
                    noseRects.add(destNoseRect);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The dialog is created in onPreExecute, so it is dismissed here on both outcomes.
                if (loadingDialog != null) loadingDialog.dismiss();

                // With no face, the user is sent to the demo screen and this activity finishes, so
                // no stickers are applied.
                if (faceResults.length <= 0) {
                    Toast.makeText(GhostBoothActivity.this, R.string.face_not_detected_toast, Toast.LENGTH_LONG).show();
                    Intent i = new Intent(GhostBoothActivity.this, NoFaceDemoActivity.class);
                    startActivity(i);
                    GhostBoothActivity.this.finish();
                } else {
                    // Reached only when one face was processed, so every list has one entry and
                    // each apply method takes its fitted branch.
                    GhostBoothActivity.this.applyAllStickers();
                }
            }
        }.execute();
    }

    /**
     * Follows the same flow as applyMouthSticker over biteRects, except that the angle is set
     * after positioning rather than before.
     */
    private void applyBiteSticker(int newStickerId, boolean randomPosition) {
        stickerView.removeStickers(biteResId);
        biteResId = newStickerId;
        Bitmap stickerBitmap = BitmapFactory.decodeResource(getResources(), biteResId);
        if (stickerBitmap != null) {
            Resources res = getResources();

            if (biteRects.size() > 0){
                for (int i = 0; i < biteRects.size(); i++) {
                    StickerItem item = new StickerItem(stickerBitmap, res);
                    item.setResId(biteResId);
                    stickerView.addSticker(item);

                    item.setBorderColor(ContextCompat.getColor(this, R.color.colorAccent));
                    item.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_close_normal));

                    RectF biteRect = biteRects.get(i);
                    float scaleX = biteRect.width() / stickerBitmap.getWidth();
                    float scaleY = biteRect.height() / stickerBitmap.getHeight();
                    float scale = scaleX < scaleY ? scaleX : scaleY;
                    item.setScaleX(scale);
                    item.setScaleY(scale);

                    stickerView.positionSticker(this, biteRect);
                    item.setAngle(faceAngles.get(i) * 1f / 60f);
                    stickerView.invalidate();
                }
            }else{
                StickerItem item = new StickerItem(stickerBitmap, res);
                item.setResId(biteResId);
                stickerView.addSticker(item);

                item.setBorderColor(ContextCompat.getColor(this, R.color.colorAccent));
                item.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_close_normal));

                int centerX = randomPosition ? displayWidth / 2 : stickerView.getWidth() / 2;
                int centerY = randomPosition ? displayHeight / 2 : stickerView.getHeight() / 2;

                item.setScaleX(2.0f);
                item.setScaleY(2.0f);

                RectF biteRect = new RectF(centerX - stickerBitmap.getWidth() / 2, centerY - stickerBitmap.getHeight() / 2,
                        centerX + stickerBitmap.getWidth() / 2, centerY + stickerBitmap.getHeight() / 2);

                stickerView.positionSticker(this, biteRect);

                stickerView.invalidate();
            }
        }
    }

    /**
     * Follows the same flow as applyMouthSticker over eyeRects, with the angle set after
     * positioning.
     */
    private void applyEyeSticker(int newStickerId, boolean randomPosition) {
        stickerView.removeStickers(eyeResId);

        eyeResId = newStickerId;
        Bitmap stickerBitmap = BitmapFactory.decodeResource(getResources(), eyeResId);
        if (stickerBitmap != null) {
            Resources res = getResources();

            if (eyeRects.size() > 0){
                for (int i = 0; i < eyeRects.size(); i++) {
                    StickerItem item = new StickerItem(stickerBitmap, res);
                    item.setResId(eyeResId);
                    stickerView.addSticker(item);

                    item.setBorderColor(ContextCompat.getColor(this, R.color.colorAccent));
                    item.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_close_normal));

                    RectF eyeRect = eyeRects.get(i);
                    float scaleX = eyeRect.width() / stickerBitmap.getWidth();
                    float scaleY = eyeRect.height() / stickerBitmap.getHeight();
                    float scale = scaleX < scaleY ? scaleX : scaleY;
                    item.setScaleX(scale);
                    item.setScaleY(scale);

                    stickerView.positionSticker(this, eyeRect);

                    item.setAngle(faceAngles.get(i) * 1f / 60f);

                    stickerView.invalidate();
                }
            }else{
                StickerItem item = new StickerItem(stickerBitmap, res);
                item.setResId(eyeResId);
                stickerView.addSticker(item);

                item.setBorderColor(ContextCompat.getColor(this, R.color.colorAccent));
                item.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_close_normal));

                int centerX = randomPosition ? displayWidth / 2 : stickerView.getWidth() / 2;
                int centerY = randomPosition ? displayHeight / 2 : stickerView.getHeight() / 2;

                item.setScaleX(2.0f);
                item.setScaleY(2.0f);

                RectF eyeRect = new RectF(centerX - stickerBitmap.getWidth() / 2,
                        centerY - stickerBitmap.getHeight() / 2, centerX + stickerBitmap.getWidth() / 2,
                        centerY + stickerBitmap.getHeight() / 2);

                stickerView.positionSticker(this, eyeRect);

                stickerView.invalidate();
            }
        }
    }

    /**
     * Follows the same flow as applyMouthSticker over noseRects, with the angle set after
     * positioning.
     */
    private void applyNoseSticker(int newStickerId, boolean randomPosition) {
        stickerView.removeStickers(noseResId);

        noseResId = newStickerId;
        Bitmap stickerBitmap = BitmapFactory.decodeResource(getResources(), noseResId);
        if (stickerBitmap != null) {
            Resources res = getResources();

            if (noseRects.size() > 0){
                for (int i = 0; i < noseRects.size(); i++) {
                    StickerItem item = new StickerItem(stickerBitmap, res);
                    item.setResId(noseResId);
                    stickerView.addSticker(item);

                    item.setBorderColor(ContextCompat.getColor(this, R.color.colorAccent));
                    item.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_close_normal));

                    RectF noseRect = noseRects.get(i);
                    float scaleX = noseRect.width() / stickerBitmap.getWidth();
                    float scaleY = noseRect.height() / stickerBitmap.getHeight();
                    float scale = scaleX < scaleY ? scaleX : scaleY;
                    item.setScaleX(scale);
                    item.setScaleY(scale);

                    stickerView.positionSticker(this, noseRect);

                    item.setAngle(faceAngles.get(i) * 1f / 60f);

                    stickerView.invalidate();
                }

            }else{
                StickerItem item = new StickerItem(stickerBitmap, res);
                item.setResId(noseResId);
                stickerView.addSticker(item);

                item.setBorderColor(ContextCompat.getColor(this, R.color.colorAccent));
                item.setDeleteIcon(BitmapFactory.decodeResource(getResources(), R.drawable.btn_close_normal));

                int centerX = randomPosition ? displayWidth / 2 : stickerView.getWidth() / 2;
                int centerY = randomPosition ? displayHeight / 2 : stickerView.getHeight() / 2;

                item.setScaleX(2.0f);
                item.setScaleY(2.0f);

                RectF noseRect = new RectF(centerX - stickerBitmap.getWidth() / 2,
                        centerY - stickerBitmap.getHeight() / 2, centerX + stickerBitmap.getWidth() / 2,
                        centerY + stickerBitmap.getHeight() / 2);

                stickerView.positionSticker(this, noseRect);

                stickerView.invalidate();
            }
        }
    }

    /**
     * Gives each kind a fresh random pick with randomPosition true; called after detection and
     * from the switch menu item. Each call first removes the kind's current stickers.
     */
    private void applyAllStickers() {
        applyMouthSticker(randomStickerId(MouthStickers.items), true);
        applyBiteSticker(randomStickerId(BiteStickers.items), true);
        applyEyeSticker(randomStickerId(EyeStickers.items), true);
        applyNoseSticker(randomStickerId(NoseStickers.items), true);
    }

    @Override
    public void onImageSaved(File file) {
        Intent intent = new Intent(GhostBoothActivity.this, SharingActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        startActivity(intent);
        finish();
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when the id is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void saveImage() {
        // photoBitmap is set only by the gallery load path; when it is null, a toast reports that
        // saving is not possible.
        if (photoBitmap != null) {
            // Deselects every sticker before capturing the view's bitmap, so the capture is made
            // with none selected.
            clearSelection();
            new SaveImageTask(this, stickerView.getSavedBitmap(),
                    GhostBoothActivity.this).execute();
        } else {
            Toast.makeText(GhostBoothActivity.this, R.string.unable_to_save, Toast.LENGTH_LONG).show();
        }
    }

    public void clearSelection() {
        // Rereads getImages() on each pass and invalidates after every deselected sticker.
        for (int i = 0; i < stickerView.getImages().size(); i++) {
            if (stickerView.getImages().get(i) instanceof StickerItem) {
                stickerView.getImages().get(i).setSelected(false);
                stickerView.invalidate();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Shows an interstitial only if one is already loaded, then continues with normal back
        // handling.
        if (InterstitialHelper.isReady(getApplication()))
            InterstitialHelper.show();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ghost_booth);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Must run before the layout listener fires, because it loads the photo at these
        // dimensions.
        updateScreenSize(getResources());

        adManager = d_2.a();
        stickerView = findViewById(R.id.photoView);

        resources = getResources();

        // Initial ids, so the first apply call for each kind has an id to remove.
        mouthResId = R.drawable.z_mouth_001;
        biteResId = R.drawable.z_bite_wound_001;
        eyeResId = R.drawable.z_eye_001;
        noseResId = R.drawable.nose_01;

        // Waits for the first layout so stickerView has its real width and height for fitting the
        // photo. The listener removes itself so loading and detection run once.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        Intent i = getIntent();
                        if (i != null) {

                            imageUri = i.getStringExtra("imguri");

                            // Defaults to true; when false, nothing is loaded and no detection
                            // runs.
                            boolean isGallery = i.getBooleanExtra("isGallery", true);

                            if (isGallery) {
                                try {
                                    // Loads at display size first, then fits that to the view.
                                    // Detection runs on the fitted copy, so landmarks are in the
                                    // coordinates of the bitmap set on the view.
                                    photoBitmap = BitmapLoader.loadScaled(imageUri,
                                            displayWidth, displayHeight);
                                    if (photoBitmap != null) {
                                        Bitmap bmp = ImageScaler.scale(photoBitmap, stickerView.getWidth(), stickerView.getHeight(), ImageScaler.ScaleMode.FIT);
                                        stickerView.setIsBGGallery(true);
                                        stickerView.setBitmap(bmp);
                                        detectFaceFeatures(bmp);
                                    } else {
                                        Toast.makeText(GhostBoothActivity.this, getString(R.string.not_supported_file), Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(GhostBoothActivity.this, getString(R.string.not_supported_file), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        }
                    }
                });

        if (InterstitialHelper.isReady(getApplication()))
            InterstitialHelper.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {

        // Recycles and clears the loaded photo before the view's own release call.
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }

        if (adManager != null) {
            adManager.c();
            adManager.b();
        }

        stickerView.release();

        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save consumes the event, while home and switch act and then fall through to the
        // superclass.
        int itemId = item.getItemId();

        if (itemId == R.id.action_save) {

            saveImage();

            return true;
        }

        // Shows a ready interstitial and finishes; execution then continues through the remaining
        // checks to the superclass call.
        if (itemId == android.R.id.home) {

            if (InterstitialHelper.isReady(getApplication()))
                InterstitialHelper.show();

            finish();

        }

        // Re-rolls all four sticker kinds, replacing those already placed. If detection has not
        // yet filled the rects, this places centered stickers instead.
        if(itemId == R.id.action_switch){
            applyAllStickers();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
