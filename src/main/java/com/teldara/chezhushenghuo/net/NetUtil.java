/*
 * Sends the app's server requests and reports each answer through a callback. Each endpoint method
 * fixes a URL and passes the caller's parameter map through appendParams into connect. Uploads
 * instead hand a multipart entity to connectWithMultiPart. Both run an AsyncTask that calls
 * HttpUtil off the main thread and then, back on it, calls this instance's delegate:
 * receiveSuccess with the raw text if it parses as a JSON object, otherwise receiveFail with a
 * fixed message. Calls return at once, and delegate, tag and position are read only when a reply
 * arrives, so requests sharing one instance also share these fields.
 */
package com.teldara.chezhushenghuo.net;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

public class NetUtil implements NetReceiveDelegate {

    /**
     * Caller-chosen labels stored by setTag and returned by getTag. This class never branches on
     * them, so a delegate, which receives this instance as the first callback argument, can use
     * them to tell requests apart.
     */
    public static enum Net_Tag {
        Tag_1,
        Tag_2,
        Tag_3,
        Tag_4,
        Tag_5,
        Tag_6,
        Tag_7
    }

    /**
     * Values for the type argument of connect; any value other than GET falls into the POST
     * branch.
     */
    private static final int GET = 1;
    private static final int POST = 2;
    private Context context;

    /**
     * Receiver of every outcome for requests made through this instance; it is public and also set
     * through setDelegate. It is read when a reply arrives, so replacing it while a request is in
     * flight redirects that reply, and a null value drops the reply silently.
     */
    public NetReceiveDelegate delegate;

    public Net_Tag tag;

    /**
     * Caller-set integer stored and returned unchanged, with no effect on requests; like tag, it
     * can be read from the instance handed to the delegate.
     */
    private int position;

    /**
     * Hook that every map-based endpoint except checkPayFlag calls before connect. Its body is
     * empty, so each map reaches HttpUtil exactly as the caller built it.
     */
    private void appendParams(Map<String, String> dic){
    }

    /**
     * Only stores the context; nothing is sent until an endpoint method runs, so setDelegate must
     * come before that call if the reply is wanted.
     */
    public NetUtil(Context _context) {
        this.context = _context;
    }

    /**
     * 轿车品牌获取
     * @param params
     */
    public void queryBrandList(Map<String, String> params) {
        // Same pattern as every map-based endpoint below: fixed URL, POST through connect,
        // immediate return, and the reply delivered later to delegate on the main thread. Because
        // connect calls AsyncTask.execute, these methods must be invoked from the main thread.
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryBrandList.do";
        connect(url, params, POST);
    }

    /**
     * 证件类型获取
     * @param params
     */
    public void queryCertTypeList(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryCertTypeList.do";
        connect(url, params, POST);
    }

    public void sendMsg(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/sendCheckNum.do";
        connect(url, params, POST);
    }

    public void login(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/memberLogin.do";
        connect(url, params, POST);
    }

    public void saveCarInfo(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/saveCarInfo.do";
        connect(url, params, POST);
    }

    public void deleteCarRel(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/deleteCarRel.do";
        connect(url, params, POST);
    }

    public void searchNodeMap(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/searchNodeMap.do";
        connect(url, params, POST);
    }

    public void searchNodeList(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/searchNodeList.do";
        connect(url, params, POST);
    }

    public void toOneNode(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/toOneNode.do";
        connect(url, params, POST);
    }

    public void queryComments(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/queryComments.do";
        connect(url, params, POST);
    }

    public void companyDtl(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/companyDtl.do";
        connect(url, params, POST);
    }

    public void queryCarsByCust(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/queryCarsByCust.do";
        connect(url, params, POST);
    }

    public void queryCarsByCustPrice(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/queryCarsByCustPrice.do";
        connect(url, params, POST);
    }

    public void appointServ(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/appointServ.do";
        connect(url, params, POST);
    }

    public void appointAgain(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/appointAgain.do";
        connect(url, params, POST);
    }

    public void queryDKList(Map<String, String> params) {
        appendParams(params);
        // The path uses queryDkList, which differs from the method name queryDKList.
        String url = "https://api.service.example/carLmember/queryDkList.do";
        connect(url, params, POST);
    }

    public void queryMyAppoint(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/queryMyAppoint.do";
        connect(url, params, POST);
    }

    public void outDataAppoint(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/outDataAppoint.do";
        connect(url, params, POST);
    }

    public void queryPaymentByCust(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/queryPaymentByCust.do";
        connect(url, params, POST);
    }

    public void cancelAppoint(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/cancelAppoint.do";
        connect(url, params, POST);
    }

    public void saveCustomerInfo(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/saveCustomerInfo.do";
        connect(url, params, POST);
    }

    public void queryUserMoney(Map<String, String> params) {
        appendParams(params);
        // Posts to queryyue.do; the path does not match the method name.
        String url = "https://api.service.example/carLmember/queryyue.do";
        connect(url, params, POST);
    }

    public void chzhServPhone(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/chzhServPhone.do";
        connect(url, params, POST);
    }

    public void queryPayCount(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/queryPayCount.do";
        connect(url, params, POST);
    }

    public void toCustPushManger(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/toCustPushManger.do";
        connect(url, params, POST);
    }

    public void setCompanyPush(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/setCompanyPush.do";
        connect(url, params, POST);
    }

    public void cancelCompanyPush(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/cancelCompanyPush.do";
        connect(url, params, POST);
    }

    public void cancelAllPush(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/cancelAllPush.do";
        connect(url, params, POST);
    }

    public void saveHelp(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/saveHelp.do";
        connect(url, params, POST);
    }

    public void queryMessage(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/queryMessage.do";
        connect(url, params, POST);
    }

    public void saveComment(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/saveComment.do";
        connect(url, params, POST);
    }

    public void toPay(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/toPay.do";
        connect(url, params, POST);
    }

    public void payWithOutAlipay(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/payWithOutAlipay.do";
        connect(url, params, POST);
    }

    public void chargerPoints(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/chargerPoints.do";
        connect(url, params, POST);
    }

    public void seachDistance(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/seachDistance.do";
        connect(url, params, POST);
    }

    public void arriveChangeAppoint(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/arriveChangeAppoint.do";
        connect(url, params, POST);
    }

    public void contactUs(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/contactUs.do";
        connect(url, params, POST);
    }

    public void saveShare(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/saveShare.do";
        connect(url, params, POST);
    }

    public void weixinShareNotes(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/weixinShareNotes.do";
        connect(url, params, POST);
    }

    public void uploadAvatar(MultipartEntity multi, String dataid) {
        // dataid is concatenated into the query string as given rather than placed in the
        // multipart body; appendParams is not involved because there is no map.
        String url = "https://api.service.example/saleMan/uploadHeadImg.do?dataId=" + dataid;
        // Logs the complete upload URL, including the id, to standard output.
        System.out.println(url);
        connectWithMultiPart(url, multi);
    }

    public void checkPayFlag(Map<String, String> params) {
        // The one map-based endpoint that skips appendParams; because that hook is empty, the
        // request is the same as if it were called.
        String url = "https://api.service.example/carLmember/checkPayFlag.do";
        connect(url, params, POST);
    }

    public void toWeiPay(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/toWeiPay.do";
        connect(url, params, POST);
    }

    public void queryAppBrandList(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryAppBrandList.do";
        connect(url, params, POST);
    }

    public void queryAppCertTypeList(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryAppCertTypeList.do";
        connect(url, params, POST);
    }

    public void queryAppThreeCarTypeList(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryAppThreeCarTypeList.do";
        connect(url, params, POST);
    }

    public void queryCarTypeGoods(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryCarTypeGoods.do";
        connect(url, params, POST);
    }

    public void queryGoodsLevelChain(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryGoodsLevelChain.do";
        connect(url, params, POST);
    }

    public void queryServFee(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryServFee.do";
        connect(url, params, POST);
    }

    public void queryAppCountyList(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryAppCountyList.do";
        connect(url, params, POST);
    }

    public void saveAppAppointServ(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/saveAppAppointServ.do";
        connect(url, params, POST);
    }

    public void checkExchangeCode(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/checkExchangeCode.do";
        connect(url, params, POST);
    }

    public void queryProvice(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryProvice.do";
        connect(url, params, POST);
    }

    public void queryCityList(Map<String, String> params) {
        appendParams(params);
        // The path is queryCity.do, not queryCityList.do.
        String url = "https://api.service.example/carLajax/queryCity.do";
        connect(url, params, POST);
    }

    public void queryCountyList(Map<String, String> params) {
        appendParams(params);
        // Same URL as queryAppCountyList, so the two methods send identical requests for the same
        // map.
        String url = "https://api.service.example/carLajax/queryAppCountyList.do";
        connect(url, params, POST);
    }

    public void queryMeirongList(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryMeirongList.do";
        connect(url, params, POST);
    }

    public void queryAppRepairManPage(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryAppRepairManPage.do";
        connect(url, params, POST);
    }

    public void toAppRepairManDtl(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/toAppRepairManDtl.do";
        connect(url, params, POST);
    }

    public void saveRepairManComment(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/saveRepairManComment.do";
        connect(url, params, POST);
    }

    public void uploadServPicture(MultipartEntity multi, String commentId) {
        // commentId goes into the query string unchanged, and the file parts travel only in multi.
        String url = "https://api.service.example/carLajax/uploadServPictureAZ.do?commentId=" + commentId;
        System.out.println(url);
        connectWithMultiPart(url, multi);
    }

    public void queryPrivoceStreetList(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryPrivoceStreetList.do";
        connect(url, params, POST);
    }

    public void queryCityStreetList(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryCityStreetList.do";
        connect(url, params, POST);
    }

    public void queryCountyStreetList(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryCountyStreetList.do";
        connect(url, params, POST);
    }

    public void queryStreetStreetList(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryStreetStreetList.do";
        connect(url, params, POST);
    }

    public void queryBusyTb(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/queryBusyTb.do";
        connect(url, params, POST);
    }

    public void selfAppAppointServ(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/selfAppAppointServ.do";
        connect(url, params, POST);
    }

    public void oneStepAppointServ(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/oneStepAppointServ.do";
        connect(url, params, POST);
    }

    public void queryAdvImgs(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryAdvImgs.do";
        connect(url, params, POST);
    }

    public void queryAppointPaymentByCust(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLmember/queryAppointPaymentByCust.do";
        connect(url, params, POST);
    }

    public void toCheckReportPage(Map<String, String> params) {
        appendParams(params);
        // Uses the weixin path segment instead of carLajax or carLmember; shareServ below does the
        // same.
        String url = "https://api.service.example/weixin/toCheckReportPage.do";
        connect(url, params, POST);
    }

    public void shareServ(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/weixin/shareServ.do";
        connect(url, params, POST);
    }

    public void queryWhCarServFee(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryWhCarServFee.do";
        connect(url, params, POST);
    }

    public void appointWashCar(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/appointWashCar.do";
        connect(url, params, POST);
    }

    public void queryAddress(Map<String, String> params) {
        appendParams(params);
        String url = "https://api.service.example/carLajax/queryAddress.do";
        connect(url, params, POST);
    }

    /**
     * 执行Get请求
     *
     * @param params
     */
    private void connect(final String url, final Map<String, String> params) {
        // Shorthand for a GET through the three-argument connect, which then calls HttpUtil.doGet
        // instead of doPost.
        connect(url, params, GET);
    }

    /**
     * 按type执行Get或Post请求
     *
     * @param params
     */
    private void connect(final String url, final Map<String, String> params, final int type) {
        // A new task is built for each call because an AsyncTask instance can execute only once;
        // url, params and type are captured as finals for the background thread.
        final AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                // No setup beyond the superclass; nothing happens on the main thread before the
                // request starts.
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... arg0) {
                // Runs on a background thread; arg0 is the empty array passed to execute and is
                // ignored.
                try {
                    String result = "";
                    // Only an exact GET selects doGet; POST and any other number go to doPost.
                    if (type == GET) {
                        result = HttpUtil.doGet(url, params);
                    } else {
                        result = HttpUtil.doPost(url, params);
                    }
                    // An empty body is turned into null, the same as an exception, so
                    // onPostExecute reports a network failure for both. A null from HttpUtil also
                    // passes this test and is returned as null.
                    if (!"".equals(result)) {
                        return result;
                    }
                } catch (Exception e) {
                    // The exception is logged and then falls through to return null instead of
                    // propagating.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread, so both delegate callbacks arrive there.
                super.onPostExecute(result);
                if (result != null) {
                    try {
                        // Prints the whole response body, whatever its size.
                        System.out.println("result---->" + result);

                        // Parses only to validate, then discards the object, so the delegate gets
                        // the raw string. A body such as [1,2] or plain text throws here and is
                        // reported as a parse failure, even though the HTTP call returned content.
                        new JSONObject(result);
                        // With no delegate, the result is dropped without notice.
                        if (delegate != null) {
                            // Passes this NetUtil, not the delegate, as the first argument, so the
                            // receiver can read its tag or position.
                            delegate.receiveSuccess(NetUtil.this, result);
                        }
                    } catch (Exception e) {
                        // This catch also covers receiveSuccess, so if the delegate throws there,
                        // it is then called again through receiveFail with the parse-failure
                        // message.
                        e.printStackTrace();
                        if (delegate != null) {
                            // Message text saying the server data could not be parsed.
                            delegate.receiveFail(NetUtil.this, "服务端数据解析失败");
                        }
                    }

                } else {
                    if (delegate != null) {
                        // Message text saying the network connection failed and asking the user to
                        // retry later; reached for exceptions, empty bodies and null results
                        // alike.
                        delegate.receiveFail(NetUtil.this, "网络链接失败，请稍后重试");
                    }
                }
            }
        };
        // Starts the task; execute must be called on the main thread, and the array is empty
        // because url and params are captured instead.
        task.execute(new String[0]);
    }

    /**
     * MultiPart 连接
     */
    private void connectWithMultiPart(final String url, final MultipartEntity multi) {
        // Mirrors connect, except the request is always a multipart POST through
        // HttpUtil.doPostWithFiles.
        final AsyncTask<MultipartEntity, Void, String> task = new AsyncTask<MultipartEntity, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(MultipartEntity... entities) {
                try {
                    String result = "";

                    // multi comes from the enclosing call; entities is the empty array from
                    // execute and is not read.
                    result = HttpUtil.doPostWithFiles(url, multi);
                    // Logs the raw upload reply before the emptiness check, so empty and null
                    // replies are printed too, but not when doPostWithFiles throws.
                    System.out.println("++++++++++" + result);
                    // Empty or null replies become null and surface as the network-failure
                    // message.
                    if (!"".equals(result)) {
                        return result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    try {
                        System.out.println("result---->" + result);
                        // Same JSON-object check as connect, so a valid reply that is not an
                        // object still ends in receiveFail.
                        new JSONObject(result);
                        if (delegate != null) {
                            delegate.receiveSuccess(NetUtil.this, result);
                        }
                    } catch (Exception e) {
                        // As in connect, an exception thrown by receiveSuccess lands here and
                        // triggers receiveFail.
                        e.printStackTrace();
                        if (delegate != null) {
                            delegate.receiveFail(NetUtil.this, "服务端数据解析失败");
                        }
                    }

                } else {
                    if (delegate != null) {
                        delegate.receiveFail(NetUtil.this, "网络链接失败，请稍后重试");
                    }
                }
            }
        };
        // The empty array only satisfies execute; the entity reaches the task through the captured
        // multi.
        task.execute(new MultipartEntity[0]);
    }

    public NetReceiveDelegate getDelegate() {
        return delegate;
    }

    /**
     * Replaces the receiver for this instance's pending and future replies, because the field is
     * read as each reply arrives.
     */
    public void setDelegate(NetReceiveDelegate delegate) {
        this.delegate = delegate;
    }

    public Net_Tag getTag() {
        return tag;
    }

    /**
     * Only the delegate reads the tag. A change made after a request starts is what that request's
     * callback sees.
     */
    public void setTag(Net_Tag tag) {
        this.tag = tag;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Stored as given; no range is checked or used by this class.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Empty, so a NetUtil set as another instance's delegate discards every result it receives;
     * this class never calls these methods on itself.
     */
    public void receiveSuccess(NetReceiveDelegate netReceiveDelegate, String result) {
    }

    /**
     * Likewise empty, so failure messages passed here are ignored.
     */
    public void receiveFail(NetReceiveDelegate netReceiveDelegate, String message) {
    }
}
