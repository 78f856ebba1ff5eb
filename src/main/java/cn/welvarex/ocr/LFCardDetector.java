/*
 * Runs a local TensorFlow Lite model to check that a photo shows an ID card or bank card of the
 * expected side, then sends the image to a result presenter for recognition and reports back
 * through LFCardRecognizeListener. Each detect call resizes the photo to 128x128, normalizes it
 * into imgData, runs the interpreter into four output arrays, and hands them to
 * AffineJNI.precessDetections. The card is accepted only if its score, label, corner positions and
 * blur check all pass. The corners stored in mCardPosition then drive getStandardBitmap's crop.
 * Buffers, outputs and these fields are per instance and rewritten on every call, so run one
 * detection at a time; score and blur thresholds are static and shared by all instances.
 */
package cn.welvarex.ocr;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.welvarex.bankcard.LFBANKCardResultPresenter;
import cn.welvarex.bankcard.LFBankCard;
import cn.welvarex.idcard.LFIDCard;
import cn.welvarex.idcard.LFIDCardResultPresenter;
import cn.welvarex.transformation.AffineJNI;
import cn.welvarex.utils.LFBitmapUtils;
import cn.welvarex.liveness.utils.LogDebug;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import org.tensorflow.lite.Interpreter;

/**
 * 身份证／银行卡识别
 */
public class LFCardDetector {
    private static final String TAG = "LFCardDetector";


    /**
     * Model input side; intValues, imgData and the pixel loop in convertBitmapToByteBuffer all
     * assume a 128x128 frame.
     */
    static final int DIM_IMG_SIZE_X = 128;
    static final int DIM_IMG_SIZE_Y = 128;
    private static final int DIM_BATCH_SIZE = 1;
    private static final int DIM_PIXEL_SIZE = 3;
    /**
     * Each channel becomes (c - 128) / 128, so 0 maps to -1.0 and 255 maps to 0.9921875.
     */
    private static final int IMAGE_MEAN = 128;
    private static final float IMAGE_STD = 128.0f;
    /**
     * Static, so setMinScore changes it for every instance; compared against result[2], the
     * detection score.
     */
    private static float MIN_SCORE = 0.98f;

    /**
     * 模糊度阈值
     */
    private static double BLUR_THRESHOLD = 6.5;

    /**
     * 模型文件存在的assets路径
     */
    private String modelPath;

    /**
     * 模型
     */
    private Interpreter tflite;

    /**
     * Set only when cropping is requested; otherwise it keeps whatever an earlier call stored,
     * null on first use.
     */
    private Bitmap mStandardBitmap = null;
    //卡片四个角的相对位置(x1,y1,x2,y2,x3,y3,x4,y4)
    private float[] mCardPosition;

    /**
     * Holds exactly 16384 packed ARGB pixels, one per cell of the 128x128 input.
     */
    private int[] intValues = new int[DIM_IMG_SIZE_X * DIM_IMG_SIZE_Y];
    /**
     * Direct float buffer of 4 bytes x 3 channels x 128 x 128 = 196608 bytes, reused for every
     * run.
     */
    private ByteBuffer imgData = null;

    /**
     * Maps output tensor index to the array the interpreter writes into in place on each run.
     */
    HashMap<Integer, Object> outputs = new HashMap<>();

    /**
     * Filled by each interpreter run and passed unchanged to precessDetections.
     */
    private float[] boxes = null;
    private float[] keypoints = null;
    private float[] classes = null;
    private float[] anchors = null;

    // 输出阈值
    private static final float CORNER_HIGH_THRESHOLD = 0.99F;
    /**
     * isLocated requires every corner value to lie strictly between these two bounds.
     */
    private static final float CORNER_LOW_THRESHOLD = 0.06F;
    private static final float MIN_CORNER_HIGH = 0.8F;
    private static final float MIN_CORNER_LOW = 0.2F;

    /**
     * Requires non-empty LFCardOcr.appId and appSecret and a loadable model; if any is missing it
     * returns early with tflite null, and every later detection returns false.
     */
    public LFCardDetector(Context context) {

        if (TextUtils.isEmpty(LFCardOcr.appId)) {
            Log.e(TAG, "未设置appId");
            return;
        }
        if (TextUtils.isEmpty(LFCardOcr.appSecret)) {
            Log.e(TAG, "未设置appSecret");
            return;
        }

        modelPath = "ocr.model";

        MappedByteBuffer tfliteModel = loadModelFile(context);
        if (tfliteModel == null) {
            Log.e(TAG, "sdk初始化失败");
            return;
        }
        // Interpreter created with one thread.
        tflite = new Interpreter(tfliteModel, 1);


        imgData = ByteBuffer.allocateDirect(4
                * DIM_IMG_SIZE_Y
                * DIM_IMG_SIZE_X
                * DIM_PIXEL_SIZE);
        // TensorFlow Lite reads a direct input buffer as native-order floats, so the order must
        // match the device.
        imgData.order(ByteOrder.nativeOrder());

        // Array lengths must equal the element counts of the model's four output tensors, or the
        // run fails.
        boxes = new float[1320];
        keypoints = new float[2640];
        classes = new float[1320];
        anchors = new float[1320];

        outputs.put(0, boxes);
        outputs.put(1, keypoints);
        outputs.put(2, classes);
        outputs.put(3, anchors);

    }

    public static float getMinScore() {
        return MIN_SCORE;
    }

    /**
     * 设置最小识别置信度阈值
     * @param minScore 最小置信度
     */
    public static void setMinScore(float minScore) {
        MIN_SCORE = minScore;
    }

    public static double getBlurThreshold() {
        return BLUR_THRESHOLD;
    }

    /**
     * Static and shared; isBlur rejects scores above it, so a higher value lets blurrier photos
     * pass.
     */
    public static void setBlurThreshold(double blurThreshold) {
        BLUR_THRESHOLD = blurThreshold;
    }


    /**
     * 加载模型文件
     * @param context context
     * @return 模型文件
     */
    private MappedByteBuffer loadModelFile(Context context) {

        try {
            // openFd only works for assets stored uncompressed in the APK; otherwise it throws and
            // this method returns null.
            AssetFileDescriptor fileDescriptor = context.getAssets().openFd(modelPath);
            FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = fileDescriptor.getStartOffset();
            long declaredLength = fileDescriptor.getDeclaredLength();
            // Maps just the asset's byte range inside the APK file, using its start offset and
            // declared length.
            MappedByteBuffer modelFile = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);

            byte[] bytes = new byte[modelFile.remaining()];
            modelFile.get(bytes, 0, bytes.length);

            return modelFile;
        } catch (IOException e) {
            Log.e(TAG, "未找到模型文件");

        }
        return null;
    }

    /**
     * 将bitmap转换为归一化的模型输入数据
     * @param bitmap bitmap
     */
    private void convertBitmapToByteBuffer(Bitmap bitmap) {
        if (imgData == null) {
            return;
        }
        imgData.rewind();
        // Reads the whole bitmap into intValues; the bitmap must be 128x128 to fit and to line up
        // with the loop below.
        bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int pixel = 0;
        for (int i = 0; i < DIM_IMG_SIZE_Y; ++i) {
            for (int j = 0; j < DIM_IMG_SIZE_X; ++j) {
                // Writes red, green, blue in that order and drops alpha, giving three floats per
                // pixel.
                final int val = intValues[pixel++];
                imgData.putFloat((((val >> 16) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
                imgData.putFloat((((val >> 8) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
                imgData.putFloat(((val & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
            }
        }
    }



    /**
     * @param bankCardSide 传给识别接口的参数
     * @param needAligned 生成的图片是否要自动对齐识别区域
     * @param needCropImage 是否裁剪图片
     * @param originBmp 原始图片的bitmap
     * @param paramsMap 保留字段
     * @param detectListener 监听返回结果
     */
    public void detectBankCard(final int bankCardSide, final boolean needAligned, final boolean needCropImage,
                               final Bitmap originBmp, final Map<String, Object> paramsMap, final LFCardRecognizeListener detectListener){


        // Bank cards are always checked as card side 2.
        boolean detectSuccess = detectCardWithLocalModel(originBmp, 2);
        if (!detectSuccess) {
            if (detectListener != null) {
                detectListener.onRecognizeFail();
            }
            return;
        }

        // The crop is taken before the request, so mStandardBitmap is ready when the callback
        // reads it.
        getStandardBitmap(needCropImage, originBmp);
        LogDebug.d("isRequesting");
        LFBANKCardResultPresenter bankCardResultPresenter = new LFBANKCardResultPresenter();
        // The full original bitmap is sent, not the crop.
        bankCardResultPresenter.getBankCardData(bankCardSide, needAligned, LFBitmapUtils.getBytesByBitmap(originBmp), paramsMap, new LFBANKCardResultPresenter.IBankCardResultCallback() {
            @Override
            public void callback(LFBankCard cardResult) {
                LogDebug.d("isResponse ok");
                if (detectListener != null) {
                    LFCard lfCard = cardResult;
                    // No aligned image comes back for bank cards, so null is passed in its place.
                    detectListener.onRecognizeSuccess(originBmp, mStandardBitmap, null, lfCard);
                }
            }
            @Override
            public void fail(String error) {
                LogDebug.d("isResponse fail");
                if (detectListener != null) {
                    detectListener.onRecognizeFail();
                }
            }
        });
    }

    /**
     * @param bankCardSide 传给识别接口的参数
     * @param needAligned 生成的图片是否要自动对齐识别区域
     * @param needCropImage 是否裁剪图片
     * @param originBmp 原始图片的bitmap
     * @param idcardSide 身份证正面/反面 识别(0/1)
     * @param paramsMap 保留字段
     * @param detectListener 监听返回结果
     */
    public void detectIDCard(final int bankCardSide, final boolean needAligned, final boolean needCropImage,
                             final Bitmap originBmp, final int idcardSide, final Map<String, Object> paramsMap, final LFCardRecognizeListener detectListener){

        // idcardSide doubles as the local cardSide, so 0, 1 and 3 are accepted; other values fail
        // in the default branch.
        boolean detectSuccess = detectCardWithLocalModel(originBmp, idcardSide);
        if (!detectSuccess) {
            if (detectListener != null) {
                detectListener.onRecognizeFail();
            }
            return;
        }

        getStandardBitmap(needCropImage, originBmp);
        LogDebug.d("isRequesting");
        LFIDCardResultPresenter idCardResultPresenter = new LFIDCardResultPresenter();
        idCardResultPresenter.getIDCardData(bankCardSide, needAligned, LFBitmapUtils.getBytesByBitmap(originBmp), idcardSide, paramsMap, new LFIDCardResultPresenter.IIDCardResultCallback() {
            @Override
            public void callback(LFIDCard cardResult, String baseImage) {
                LogDebug.d("isResponse ok");
                // The server returns the aligned image as Base64 text, turned back into bytes
                // here.
                byte[] decode = Base64.decode(baseImage, Base64.DEFAULT);
                // decodeByteArray returns null when the bytes are not a decodable image, and the
                // listener then receives null.
                Bitmap aligneBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                if (detectListener != null) {
                    LFCard lfCard = cardResult;
                    detectListener.onRecognizeSuccess(originBmp, mStandardBitmap, aligneBitmap, lfCard);
                }
            }

            @Override
            public void fail(String error) {
                LogDebug.d("isResponse fail");
                if (detectListener != null) {
                    detectListener.onRecognizeFail();
                }
            }
        });
    }



    /**
     *
     * @param needCropImage 是否裁剪图片
     * @param originBmp 原始图片的bitmap
     */
    private void getStandardBitmap(boolean needCropImage, Bitmap originBmp){

        // mCardPosition holds fractions of image width and height, set by the last
        // detectCardWithLocalModel call.
        if (needCropImage && mCardPosition!=null) {

            // Builds an axis-aligned box: left and top are minima, right and bottom maxima, of
            // chosen corner coordinates.
            float x1 = mCardPosition[0] > mCardPosition[2] ? mCardPosition[2]:mCardPosition[0];
            float y1 = mCardPosition[1] > mCardPosition[7] ? mCardPosition[7]:mCardPosition[1];
            float x2 = mCardPosition[4] > mCardPosition[6] ? mCardPosition[4]:mCardPosition[6];
            float y2 = mCardPosition[3] > mCardPosition[5] ? mCardPosition[3]:mCardPosition[5];

            // Example: a 1000x600 image with x1=0.1, y1=0.15, x2=0.9, y2=0.85 gives a=100, b=90,
            // c=800, d=420.
            int a = (int) (originBmp.getWidth() * x1);
            int b = (int) (originBmp.getHeight() * y1);
            int c = (int) (originBmp.getWidth() * (x2 - x1));
            int d = (int) (originBmp.getHeight() * (y2 - y1));
            Log.e("ocr", "图片宽高: 宽=" + originBmp.getWidth() + "高=" + originBmp.getHeight());
            Log.e("ocr", "a,b=(" + a +"," +b+")");
            Log.e("ocr", "c,d=(" + c +"," +d+")");
            // isLocated already kept left and top values below 0.2 and right and bottom values
            // between 0.8 and 0.99, so width and height are positive and the rectangle stays
            // inside the bitmap.
            mStandardBitmap = Bitmap.createBitmap(originBmp, a, b, c, d);
        }
    }

    /**
     * @param bitmap 图片的bitmap
     * @param cardSide 证件面(0:身份证正面，1:身份证背面，2:银行卡正面，3:身份证正面或背面)
     * @return 是否检测通过
     */
    private boolean detectCardWithLocalModel(Bitmap bitmap, final int cardSide) {

        // tflite is null when the constructor stopped early or after close.
        if (tflite == null) {
            Log.e(TAG, "sdk初始化错误.");
            return false;
        }

        Bitmap bitmap1 = LFBitmapUtils.getResizedBitmap(bitmap, DIM_IMG_SIZE_X,DIM_IMG_SIZE_Y);
        convertBitmapToByteBuffer(bitmap1);
        // One input tensor; outputs are overwritten in the four shared arrays.
        tflite.runForMultipleInputsOutputs(new Object[]{imgData}, outputs);

        // Result layout used below: result[1] is the label, result[2] the score, result[7] to
        // result[14] the eight corner coordinates.
        float[] result = AffineJNI.precessDetections(1, 4, 330, 1 ,
                boxes, keypoints, classes, anchors);

        // 定位点
        mCardPosition = new float[8];

        // Index 14 is read, so at least 15 values are needed; null or shorter output fails.
        if (result != null && result.length >= 15){
            // Corners are copied before any check, so mCardPosition is refreshed even when
            // detection is rejected.
            System.arraycopy(result, 7, mCardPosition, 0, 8);
            LogDebug.d("score:" + result[2]);
            LogDebug.d("label:" + result[1]);
            LogDebug.d("corner:" + result[7] + "," + result[8] + "," + result[9] + ","+
                    + result[10] + "," + result[11]+ "," + result[12]+ "," + result[13]+ "," +result[14]);
            // 检测分数不足
            if (result[2] < MIN_SCORE) {
                // Rejects when the score is below MIN_SCORE (0.98 by default); a score exactly
                // equal passes.
                LogDebug.d("low score");
                return false;
            }

            // 证件面
            switch (cardSide){
                // The float label must lie within 0.1 of 1 for side 0; side 1 needs 2, side 2
                // needs 3, and side 3 accepts 1 or 2.
                case 0:

                    if (!(result[1] > 0.9 && result[1] < 1.1)){
                        LogDebug.d("id card front error type");
                        return false;
                    }

                    break;
                case 1:

                    if (!(result[1] > 1.9 && result[1] < 2.1)){
                        LogDebug.d("id card back error type");
                        return false;
                    }

                    break;
                case 2:

                    if (!(result[1] > 2.9 && result[1] < 3.1)){
                        LogDebug.d("bank card front error type");
                        return false;
                    }

                    break;
                case 3:

                    if (!((result[1] > 0.9 && result[1] < 1.1) || (result[1] > 1.9 && result[1] < 2.1))){
                        LogDebug.d("smart error type");
                        return false;
                    }

                    break;
                // Any other card side value is rejected.
                default:
                    return false;
            }

            if (!isLocated(result)){
                LogDebug.d("invalid location");
                return false;
            }

            // Blur is measured on the original full-size bitmap, only after label and corner
            // checks pass.
            if (isBlur(bitmap)) {
                LogDebug.d("is blur");
                return false;
            }

        } else {
            LogDebug.d("output error");
            return false;
        }

        return true;
    }


    /**
     * 关闭开源框架接口
     */
    public void close() {
        // Afterwards tflite is null, so detection returns false.
        tflite.close();
        tflite = null;
    }


    /**
     * Crops the bitmap, converts it to bytes and scores it natively; a score above BLUR_THRESHOLD
     * counts as blurred.
     */
    private boolean isBlur(Bitmap b) {

        Bitmap bLocal = LFBitmapUtils.cropBitmap(b, 40);

        byte[]data = LFBitmapUtils.getByteArrayByBitmap(bLocal);
        double blurScore = AffineJNI.blurDetection(data, bLocal.getWidth(), bLocal.getHeight());
        LogDebug.d("blur score:" + blurScore);
        if (blurScore > BLUR_THRESHOLD) {
            return true;
        }

        return false;
    }

    //是否有定位点
    private boolean isLocated(float[] result){

        // Passes only if result[7], result[8], result[9] and result[14] are in (0.06, 0.2) and
        // result[10] to result[13] are in (0.8, 0.99); for example 0.1 for the first group and 0.9
        // for the second passes, while 0.05 anywhere fails.
        if ((result[7] < CORNER_HIGH_THRESHOLD && result[7] > CORNER_LOW_THRESHOLD && result[7] < MIN_CORNER_LOW) ){
            if ((result[8] < CORNER_HIGH_THRESHOLD && result[8] > CORNER_LOW_THRESHOLD && result[8] < MIN_CORNER_LOW)){
                if ((result[9] < CORNER_HIGH_THRESHOLD && result[9] > CORNER_LOW_THRESHOLD && result[9] < MIN_CORNER_LOW)){
                    if ((result[10] < CORNER_HIGH_THRESHOLD && result[10] > CORNER_LOW_THRESHOLD && result[10] > MIN_CORNER_HIGH)){
                        if ((result[11] < CORNER_HIGH_THRESHOLD && result[11] > CORNER_LOW_THRESHOLD && result[11] > MIN_CORNER_HIGH)){
                            if ((result[12] < CORNER_HIGH_THRESHOLD && result[12] > CORNER_LOW_THRESHOLD && result[12] > MIN_CORNER_HIGH)){
                                if ((result[13] < CORNER_HIGH_THRESHOLD && result[13] > CORNER_LOW_THRESHOLD && result[13] > MIN_CORNER_HIGH)){
                                    if ((result[14] < CORNER_HIGH_THRESHOLD && result[14] > CORNER_LOW_THRESHOLD && result[14] < MIN_CORNER_LOW)){
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }


}
