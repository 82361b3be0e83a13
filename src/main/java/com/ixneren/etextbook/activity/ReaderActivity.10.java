package com.ixneren.etextbook.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.CList;
import com.ixneren.etextbook.model.Chapter;
import com.ixneren.etextbook.model.EList;
import com.ixneren.etextbook.model.SList;
import com.ixneren.etextbook.model.StudResult;
import com.ixneren.etextbook.model.TextBookExercise;
import com.ixneren.etextbook.model.TextBookExerciseAttachment;
import com.ixneren.etextbook.model.TextBookUser;
import com.ixneren.etextbook.model.TextBookUserExercise;
import com.ixneren.etextbook.network.NetworkUtils;
import com.ixneren.etextbook.utils.ConstantUtil;
import com.ixneren.etextbook.utils.LogUtils;
import com.ixneren.etextbook.utils.WebParams;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ReaderActivity extends EvernoteParentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

    private DataBaseAdapter mDataBaseAdapter;
    private static String TAG = "ReaderActivity";

    /**
     * 年级
     */
    public static int mGrade = 0;

    /**
     * 学期
     */
    public static int mTerm = 0;
    /**
     * 用户信息对象
     */
    private TextBookUser mTextBookUser;
    /**
     * 用户答题信息对象
     */
    private TextBookExercise mTextBookExercise;
    /**
     * 记录当前书籍
     */
    private BookModel mBookModel;
    private ProgressDialog progressDialog;

    public class JsInteration {
        @JavascriptInterface
        public String getUserInfo() {
            String userName = ConstantUtil.getPreferences(ReaderActivity.this,
                    "userName");
            String userCode = ConstantUtil.getPreferences(ReaderActivity.this,
                    "userId");
            TextBookUser textBookUserInfo = mDataBaseAdapter
                    .getTextBookUser(userName);
            TextBookExercise statu = null;
            if (mTextBookExercise != null) {
                statu = mTextBookExercise;
            } else {
                statu = mDataBaseAdapter.getLastExerciseStatu(userCode,
                        mBookModel.getCourseCode(), mGrade, mTerm);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userCode", textBookUserInfo.getUserId());
            jsonObject.put("userName", textBookUserInfo.getUsername());
            jsonObject.put("userType", textBookUserInfo.getType());
            jsonObject.put("lastChapterCode", statu.getChapter());
            jsonObject.put("lastSection", statu.getSection());
            jsonObject.put("lastClassIndex", statu.getClassIndex());
            jsonObject.put("bookCode", mBookModel.getBookId());
            jsonObject.put("serverURL", WebParams.API_URL);
            return jsonObject.toJSONString();
        }

        @JavascriptInterface
        public String getChapterListWke(String params) {
            List<Chapter> chapters = mDataBaseAdapter
                    .getExerciseChapterList(mGrade, mTerm, mBookModel.getCourseCode());

            if (chapters == null || chapters.size() < 1) {
                // Runs synchronously so the list can be read again right after the download
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkUtils.getTextbookExerciseList(ReaderActivity.this,
                                ConstantUtil.getPreferences(ReaderActivity.this, "userId"),
                                mBookModel.getCourseCode(), mGrade, mTerm, null, mBookModel.getBookId());
                    }
                }).run();
                chapters = mDataBaseAdapter.getExerciseChapterList(mGrade, mTerm, mBookModel.getCourseCode());
            }
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < chapters.size(); i++) {
                JSONObject jsonChapter = new JSONObject();
                jsonChapter.put("chapterName", chapters.get(i).getChapterName());

                JSONArray sList = new JSONArray();
                for (int j = 0; j < chapters.get(i).getsList().size(); j++) {
                    JSONObject jsonSList = new JSONObject();
                    jsonSList.put("name",
                            ((SList) chapters.get(i).getsList().get(j)).getName());
                    JSONArray cList = new JSONArray();
                    for (int x = 0; x < ((SList) chapters.get(i).getsList().get(j))
                            .getcList().size(); x++) {
                        JSONObject jsonCList = new JSONObject();
                        jsonCList.put("name", ((CList) ((SList) chapters.get(i).getsList()
                                .get(j)).getcList().get(x)).getName());

                        JSONArray eList = new JSONArray();
                        for (int y = 0; y < ((CList) ((SList) chapters.get(i).getsList().get(j))
                                .getcList().get(x)).geteList().size(); y++) {
                            JSONObject jsonEList = new JSONObject();
                            EList eListTemp = (EList) ((CList) ((SList) chapters.get(i).getsList()
                                    .get(j)).getcList().get(x)).geteList().get(y);
                            jsonEList.put("name", eListTemp.getName());
                            jsonEList.put("code", eListTemp.getCode());
                            eList.add(jsonEList);

                        }
                        jsonCList.put("eList", eList);

                        cList.add(jsonCList);
                    }
                    jsonSList.put("cList", cList);
                    sList.add(jsonSList);

                }
                jsonChapter.put("sList", sList);
                jsonArray.add(jsonChapter);
            }

            String str = JSON.toJSONString(jsonArray);
            progressDialog.dismiss();
            return str;
        }

        // 获取练习
        @JavascriptInterface
        public String getExerciseWke(String paramstr) {
            JSONObject jsonObjectString = JSON.parseObject(paramstr);
            String code = jsonObjectString.getString("code");
            LogUtils.i(TAG, "获取款练习题" + code);
            String exerciseStr = "";
            TextBookExercise exercise = mDataBaseAdapter
                    .getExerciseByExerciseCode(code);
            List<TextBookExerciseAttachment> attachments = mDataBaseAdapter
                    .getAttachmentsByCode(code);
            if (exercise != null) {
                JSONObject jsonExercise = new JSONObject();
                JSONArray attaArray = new JSONArray();
                jsonExercise.put("title", exercise.getTitle());
                jsonExercise.put("type", exercise.getType());
                jsonExercise.put("exerciseCode", exercise.getExerciseCode());
                jsonExercise.put("knowledgeCode", exercise.getKnowledgeCode());
                jsonExercise.put("knowledge", exercise.getKnowledge());
                jsonExercise.put("courseCode", exercise.getCourseCode());
                jsonExercise.put("difficulty", exercise.getDifficulty());
                jsonExercise.put("rightanswer", exercise.getRightAnswer());
                jsonExercise.put("answerTips", exercise.getAnswerTips());
                jsonExercise.put("studyTips", exercise.getStudyTips());
                jsonExercise.put("referenceTime", exercise.getReferenceTime());
                jsonExercise.put("attachments", attachments);

                if (attachments != null) {
                    for (int i = 0; i < attachments.size(); i++) {
                        JSONObject jsonAtta = new JSONObject();
                        TextBookExerciseAttachment atta = attachments.get(i);
                        jsonAtta.put("filePath", atta.getFilePath());
                        jsonAtta.put("orderIndex", atta.getOrderIndex());
                        jsonAtta.put("fileType", atta.getFileType());
                        attaArray.add(jsonAtta);
                    }
                }
                exerciseStr = JSON.toJSONString(jsonExercise);
            }
            LogUtils.i(TAG, "获取习题数据-------------->>>>>>>" + exerciseStr);
            return exerciseStr;
        }

        // 提交答案
        @JavascriptInterface
        public String submitAnswer(String paramstr) {
            JSONObject jsonObject = JSON.parseObject(paramstr);
            TextBookUserExercise answer = new TextBookUserExercise();
            answer.setUserCode(ConstantUtil.getPreferences(ReaderActivity.this,
                    "userId"));
            answer.setExerciseCode(jsonObject.getString("exerciseCode"));
            answer.setUserAnswer(jsonObject.getString("userAnswer"));
            answer.setRightAnswer(jsonObject.getString("rightAnswer"));
            answer.setIsAnswerRight(jsonObject.getInteger("isAnswerRight"));
            String startT = jsonObject.getString("startTime");
            answer.setStartTime(startT);
            String endT = jsonObject.getString("endTime");
            answer.setEndTime(endT);
            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS");
            String date = sDateFormat.format(new java.util.Date());
            answer.setUpdateTime(date);
            answer.setIsUpload(1);
            answer.setSchoolCode(mTextBookUser.getSchoolId());
            answer.setIsUpload(1);
            answer.setSequenceNo(UUID.randomUUID().toString());
            answer.setUserName(ConstantUtil.getPreferences(ReaderActivity.this,
                    "userName"));
            answer.setSource(2);
            try {
                Date startTime = sDateFormat.parse(startT);
                Date endTime = sDateFormat.parse(endT);
                answer.setUsedTime((int) Math.ceil((float) ((endTime.getTime() - startTime.getTime()) / 1000f)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            boolean answerTip = mDataBaseAdapter
                    .updateTextBookUserExercise(answer);
            NetworkUtils.uploadUserExerciseSingleResult(ReaderActivity.this, answer);

            if (answerTip) {
                Toast.makeText(ReaderActivity.this, "提交成功！", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(ReaderActivity.this, "提交失败！", Toast.LENGTH_SHORT)
                        .show();
            }
            return "{\n    \"result\": \"0\",\n    \"msg\": \"正确\"\n}";
        }

        // 查询做题情况
        @JavascriptInterface
        public String statsStudResult(String paramstr) {
            JSONObject params = JSON.parseObject(paramstr);
            String chapter = params.getString("chapter");
            String section = params.getString("section");
            String classIndex = params.getString("classIndex");
            String userCode = ConstantUtil.getPreferences(ReaderActivity.this,
                    "userId");
            StudResult studResult = mDataBaseAdapter.getStudResult(chapter,
                    section, classIndex, userCode, mBookModel.getCourseCode(),
                    mGrade, mTerm);
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            object.put("totalNum", studResult.getTotalNum());
            object.put("rightNum", studResult.getRightNum());
            object.put("errorNum", studResult.getErrorNum());
            object.put("notAnswerNum", studResult.getNotAnswerNum());
            for (int i = 0; i < studResult.geteList().size(); i++) {
                TextBookUserExercise exercise = (TextBookUserExercise) studResult.geteList().get(i);
                JSONObject exerObj = new JSONObject();
                exerObj.put("name", exercise.getExerciseName());
                exerObj.put("code", exercise.getExerciseCode());
                exerObj.put("userAnswer", exercise.getUserAnswer());
                exerObj.put("rightAnswer", exercise.getRightAnswer());
                array.add(exerObj);
            }
            object.put("eList", array);
            String jsonString = JSON.toJSONString(object);
            return jsonString;

        }

        // 获取最近一题答案信息
        @JavascriptInterface
        public String getLatestAnswerDtl(String paramstr) {
            JSONObject params = JSON.parseObject(paramstr);
            String userCode = ConstantUtil.getPreferences(ReaderActivity.this,
                    "userId");
            String exerciseCode = params.getString("code");
            TextBookUserExercise exercise = mDataBaseAdapter
                    .getLatestAnswerDtl(userCode, exerciseCode);
            String result = JSON.toJSONString(exercise);
            return result;
        }

        @JavascriptInterface
        public String resetAnswerWke(String paramstr) {
            return "{\n    \"result\": \"0\",\n    \"msg\": \"成功\"\n}";
        }

    }


}
