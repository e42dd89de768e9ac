/*
 * Part of the stand-in servers (StubServer): the work itself, on the data seeded from stub-server-seed.json
 * (its news and applications written as groups, expanded here: seedNews, seedApplications) and kept in memory.
 * It answers the web service UserWs.asmx (the methods of com.minerex.network.Urls, in the
 * JSON shapes of com.minerex.beans), stores uploads, and answers the DDNS service and the SOAP device service
 * from its device records.
 */
package com.minerex.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

class WebService {
    /** NewsInfoBean's fields, in its order (IsPrivate added: NewsList filters on it). */
    private static final List<String> NEWS_FIELDS = Arrays.asList("ID", "TypeID", "Cms_Name", "PicUrl", "Content",
            "Cms_Title", "Cms_Author", "NewsDate", "DeptID", "CreateUserID", "CreateUserName", "CreateDate", "PubUserID",
            "PubUserName", "PubDate", "IsRefer", "IsPub", "IsPrivate", "OrderBy", "LastOpDate", "CommentState", "IsTop",
            "IsRead", "IsShow", "SubTitle", "KeyWords", "IsComment", "LinkUrl", "SkipUrl", "VideoUrl", "IsAnonyMous",
            "BelongUser", "Source", "Prik");
    private static final List<String> NEWS_INTS = Arrays.asList("IsRefer", "IsPub", "IsPrivate", "OrderBy",
            "CommentState", "IsTop", "IsRead", "IsShow", "IsComment", "Prik");
    /** WorkOrderBean.DataBean's fields of an application (FId, BusinessType and Url belong to its files). */
    private static final List<String> APPLY_FIELDS = Arrays.asList("OpId", "OpName", "CountrysideId", "ApplyId",
            "ApplyType", "ApplyOpId", "ApplyOpName", "ApplyTime", "DealTime", "DealContent", "StatusFlag", "AppTel",
            "AppCardId", "Sex", "Birth", "PoliticalStatus", "Nation", "RegisterAddress", "Email", "Address",
            "Education", "Profession", "Income", "StrongSuit", "FamilyMember", "MemberNumber", "IsMarry");
    /** Fields of an application the server keeps; the rest come from the applicant's strJson. */
    private static final List<String> APPLY_SERVER_FIELDS = Arrays.asList("OpId", "OpName", "ApplyId", "ApplyOpId",
            "ApplyTime", "DealTime", "DealContent");
    private static final List<String> APPLY_INTS = Arrays.asList("StatusFlag", "IsMarry");
    private static final List<String> FILE_FIELDS = Arrays.asList("FId", "ApplyId", "BusinessType", "Url",
            "FileNam", "FileType", "FilePath", "FileSize", "UploadTime");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final long CODE_MINUTES = 10;
    /** The methods that carry a password: called by a POST form body only, never in the address. */
    static final List<String> BODY_ONLY = Arrays.asList("UserLogin", "AddUserInfo", "UpdateUserInfo", "UpdatePassword",
            "UpdatePassWord");

    private final ObjectMapper json = new ObjectMapper();
    private final Random random = new Random();

    private final List<Map<String, Object>> orgs;
    private final List<Map<String, Object>> users;
    private final List<Map<String, Object>> news = new ArrayList<>();
    private final List<Map<String, Object>> files = new ArrayList<>();
    private final List<Map<String, Object>> applications = new ArrayList<>();
    private final Map<String, List<List<Object>>> dictionaries;
    private final List<Map<String, Object>> soapAccounts;
    private final Map<String, Object> ddns;
    private final List<Map<String, Object>> devices;
    private final Map<String, Object> version;
    private final String pubTypeId;
    /** Uploaded files by the path they are served at. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** Text-message codes by purpose and mobile ("0:138…" register, "1:138…" new password, "yzm:138…"). */
    private final Map<String, Object[]> codes = new HashMap<>();
    /** The last text message each mobile got. */
    private final Map<String, String> texts = new HashMap<>();

    @SuppressWarnings("unchecked")
    WebService(Map<String, Object> seed) {
        orgs = (List<Map<String, Object>>) seed.get("orgs");
        users = (List<Map<String, Object>>) seed.get("users");
        dictionaries = (Map<String, List<List<Object>>>) seed.get("dictionaries");
        soapAccounts = (List<Map<String, Object>>) seed.get("soapAccounts");
        ddns = (Map<String, Object>) seed.get("ddns");
        devices = (List<Map<String, Object>>) ddns.get("devices");
        version = (Map<String, Object>) seed.get("version");
        pubTypeId = (String) seed.get("pubTypeId");
        for (Map<String, Object> group : (List<Map<String, Object>>) seed.get("news")) {
            seedNews(group);
        }
        for (Map<String, Object> group : (List<Map<String, Object>>) seed.get("applications")) {
            seedApplications(group);
        }
        for (Map<String, Object> u : users) {
            u.put("birth", fullTime(str(u, "birth")));
        }
        for (Map<String, Object> f : files) {
            String url = str(f, "Url");
            putIfMissing(f, "FilePath", url);
            putIfMissing(f, "FileType", url.substring(url.lastIndexOf('.') + 1));
            putIfMissing(f, "FileSize", 0);
        }
    }

    /** Calls web method `name` with its query parameters; null for a method the service does not have. */
    synchronized Object call(String name, Map<String, String> p) {
        switch (name) {
            case "UserLogin": return userLogin(p.get("loginname"), p.get("password"));
            case "GetNewCode": return getNewCode(p.get("Type"), p.get("Mobile"));
            case "YZMGet": return yzmGet(p.get("mobile"));
            case "YZMCompare": return yzmCompare(p.get("mobile"), p.get("yzm"));
            case "AddUserInfo": return addUserInfo(p);
            case "UpdateUserInfo": return updateUserInfo(p);
            case "UpdatePassword": return updatePassword(p.get("Mobile"), p.get("Code"), p.get("newPassword"));
            case "UpdatePassWord": return updatePassWord(p.get("userid"), p.get("oldpassword"), p.get("newpassword"));
            case "OrgInfoList": return orgInfoList(p.get("OrgId"));
            case "NewsList": return newsList(p.get("id"), p.get("orgid"), p.get("size"), p.get("currentPage"), p.get("IsPrivate"));
            case "NewsDetail": return newsDetail(p.get("id"));
            case "GetData": return getData(p.get("DicName"));
            case "ApplicationAdd": return applicationAdd(p.get("strJson"));
            case "ApplicationUpdate": return applicationUpdate(p.get("strJson"));
            case "GetApplicationInfoList": return applicationInfoList(p.get("UserID"), p.get("PageSize"), p.get("CurrentPage"));
            case "GetApplicationDetails": return applicationDetails(p.get("ApplyId"));
            case "Uploadfilelist": return uploadFileList(p.get("ApplyId"));
            case "Pub": return pub(p);
            default: return null;
        }
    }

    // ------------------------------------------------------------------------------------------ users

    private Map<String, Object> userLogin(String loginName, String password) {
        Map<String, Object> user = find(users, "LoginName", loginName);
        if (user == null || password == null || !password.equals(user.get("Password"))) {
            return answer(false, "用户名或密码错误", "data", null);
        }
        if (!"1".equals(str(user, "IsEnable")) || "1".equals(str(user, "IsDelete"))) {
            return answer(false, "该账号已停用", "data", null);
        }
        Map<String, Object> org = find(orgs, "orgid", str(user, "OrgID"));
        Map<String, Object> data = map("ID", user.get("ID"), "Name", user.get("Name"), "Password", user.get("Password"),
                "OrgID", user.get("OrgID"), "LoginName", user.get("LoginName"), "EmployeeCode", user.get("EmployeeCode"),
                "IsEnable", user.get("IsEnable"), "IsDelete", user.get("IsDelete"), "OrderBy", num(user, "OrderBy"),
                "Url", user.get("Url"), "FilePath", user.get("Url"), "Memo", user.get("Memo"),
                "Memo1", org == null ? "" : org.get("phone"), "FId", null, "Mobile", user.get("LoginName"),
                "OrgName", org == null ? "" : org.get("name"), "sex", user.get("sex"), "politics", user.get("politics"),
                "nation", user.get("nation"), "birth", user.get("birth"), "idNum", user.get("idNum"),
                "address", user.get("address"), "Email", user.get("Email"), "home", user.get("home"),
                "education", user.get("education"), "marriage", user.get("marriage"), "code", user.get("code"),
                "work", user.get("work"));
        return answer(true, "登录成功", "data", data);
    }

    /** Type 0: a code to register the number; type 1: a code to set a new password. Sent as a text message. */
    private Map<String, Object> getNewCode(String type, String mobile) {
        if (!isMobile(mobile)) {
            return answer(false, "手机号码格式不正确", "count", 0, "data", list());
        }
        boolean registered = find(users, "LoginName", mobile) != null;
        if ("0".equals(type) && registered) {
            return answer(false, "该手机号已注册", "count", 0, "data", list());
        }
        if ("1".equals(type) && !registered) {
            return answer(false, "该手机号未注册", "count", 0, "data", list());
        }
        if (!"0".equals(type) && !"1".equals(type)) {
            return answer(false, "验证码类型错误", "count", 0, "data", list());
        }
        sendCode(type + ":" + mobile, mobile);
        return answer(true, "验证码已发送", "count", 1, "data", list());
    }

    private Map<String, Object> yzmGet(String mobile) {
        if (!isMobile(mobile)) {
            return answer(false, "手机号码格式不正确", "data", null);
        }
        sendCode("yzm:" + mobile, mobile);
        return answer(true, "验证码已发送", "data", null);
    }

    private Map<String, Object> yzmCompare(String mobile, String code) {
        boolean ok = takeCode("yzm:" + mobile, code);
        return answer(ok, ok ? "验证通过" : "验证码错误或已过期", "data", ok ? "1" : "0");
    }

    private void sendCode(String key, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, new Object[]{code, Instant.now().plusSeconds(CODE_MINUTES * 60)});
        texts.put(mobile, "您的验证码是" + code + "，" + CODE_MINUTES + "分钟内有效。");
        System.out.println("[短信] 发送至 " + mobile + "：" + texts.get(mobile));
    }

    /** The last text message sent to `mobile`, or null. */
    synchronized String lastText(String mobile) {
        return texts.get(mobile);
    }

    /** True when `code` is the one kept for `key` and still valid; a matching code is used up. */
    private boolean takeCode(String key, String code) {
        Object[] kept = codes.get(key);
        if (kept == null || code == null || !kept[0].equals(code.trim())) {
            return false;
        }
        codes.remove(key);
        return Instant.now().isBefore((Instant) kept[1]);
    }

    private Map<String, Object> addUserInfo(Map<String, String> p) {
        String mobile = p.get("LoginName");
        if (!isMobile(mobile)) {
            return answer(false, "手机号码格式不正确", "data", 0);
        }
        if (find(users, "LoginName", mobile) != null) {
            return answer(false, "该手机号已注册", "data", 0);
        }
        if (isEmpty(p.get("Name"))) {
            return answer(false, "姓名不能为空", "data", 0);
        }
        if (p.get("Password") == null || !p.get("Password").matches("\\w{6,20}")) {
            return answer(false, "密码须为6-20位字母、数字或下划线", "data", 0);
        }
        if (find(orgs, "orgid", p.get("OrgID")) == null) {
            return answer(false, "请选择所在村", "data", 0);
        }
        if (!takeCode("0:" + mobile, p.get("code"))) {
            return answer(false, "验证码错误或已过期", "data", 0);
        }
        Map<String, Object> user = map("ID", newId(), "LoginName", mobile, "Password", p.get("Password"),
                "Name", p.get("Name"), "OrgID", p.get("OrgID"), "Email", p.get("Email"), "idNum", p.get("idNum"),
                "address", p.get("address"), "sex", p.get("sex"), "nation", p.get("nation"),
                "birth", fullTime(p.get("birth")), "politics", p.get("politics"), "education", p.get("education"),
                "marriage", p.get("marriage"), "home", p.get("home"), "work", p.get("work"), "code", p.get("code"),
                "Url", "upload/avatar/default.png", "EmployeeCode", p.get("EmployeeCode"), "IsEnable", "1", "IsDelete", "0",
                "OrderBy", users.size() + 1, "Memo", p.get("Memo"));
        users.add(user);
        // the member's messages are the news of type = their id
        Map<String, Object> welcome = map("ID", newId(), "TypeID", user.get("ID"), "DeptID", "",
                "Cms_Title", "欢迎使用智慧乡村", "SubTitle", "系统消息",
                "Content", "<p>" + html(p.get("Name")) + "，您好！您已注册成功，可以在线办理村务、查看本村信息。</p>",
                "Source", "智慧乡村", "CreateUserName", "管理员", "CreateDate", now());
        completeNews(welcome);
        news.add(welcome);
        return answer(true, "注册成功", "data", 1);
    }

    /** The app sends the stored login password along; it must still be the user's. */
    private Map<String, Object> updateUserInfo(Map<String, String> p) {
        Map<String, Object> user = find(users, "ID", p.get("ID"));
        if (user == null) {
            return answer(false, "用户不存在", "data", null);
        }
        if (!str(user, "Password").equals(p.get("Password"))) {
            return answer(false, "密码已修改，请重新登录", "data", null);
        }
        if (isEmpty(p.get("Name"))) {
            return answer(false, "姓名不能为空", "data", null);
        }
        for (String key : Arrays.asList("Name", "Email", "idNum", "address", "sex", "nation", "politics",
                "education", "marriage", "home", "work", "code")) {
            user.put(key, p.get(key));
        }
        user.put("birth", fullTime(p.get("birth")));
        if (find(orgs, "orgid", p.get("OrgID")) != null) {
            user.put("OrgID", p.get("OrgID"));
        }
        return answer(true, "修改成功", "data", null);
    }

    private Map<String, Object> updatePassword(String mobile, String code, String newPassword) {
        Map<String, Object> user = find(users, "LoginName", mobile);
        if (user == null) {
            return answer(false, "该手机号未注册", "count", 0, "data", list());
        }
        if (newPassword == null || !newPassword.matches("\\w{6,20}")) {
            return answer(false, "密码须为6-20位字母、数字或下划线", "count", 0, "data", list());
        }
        if (!takeCode("1:" + mobile, code)) {
            return answer(false, "验证码错误或已过期", "count", 0, "data", list());
        }
        user.put("Password", newPassword);
        return answer(true, "密码重置成功", "count", 0, "data", list());
    }

    private Map<String, Object> updatePassWord(String userId, String oldPassword, String newPassword) {
        Map<String, Object> user = find(users, "ID", userId);
        if (user == null) {
            return answer(false, "用户不存在", "data", 0);
        }
        if (oldPassword == null || !oldPassword.equals(user.get("Password"))) {
            return answer(false, "原密码错误", "data", 0);
        }
        if (newPassword == null || !newPassword.matches("\\w{6,20}")) {
            return answer(false, "密码须为6-20位字母、数字或下划线", "data", 0);
        }
        user.put("Password", newPassword);
        return answer(true, "密码修改成功，请重新登录", "data", 1);
    }

    // ------------------------------------------------------------------------------------------ villages, news, services

    /** The organisations directly under OrgId: towns under the county, villages (with their service phone) under a town. */
    private Map<String, Object> orgInfoList(String orgId) {
        if (find(orgs, "orgid", orgId) == null) {
            return answer(false, "组织不存在", "count", 0, "data", list());
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> org : orgs) {
            if (org.get("parent").equals(orgId)) {
                data.add(map("orgid", org.get("orgid"), "name", org.get("name"), "phone", org.get("phone")));
            }
        }
        return answer(true, "", "count", data.size(), "data", data);
    }

    /**
     * The news of type `id` (a channel, or a member's id for their messages), of organisation `orgid` when one is
     * given, public (IsPrivate 0) or village-only (1); newest first, in pages of `size` counted from 0.
     */
    private Map<String, Object> newsList(String id, String orgId, String size, String page, String isPrivate) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : news) {
            if (item.get("TypeID").equals(id)
                    && (isEmpty(orgId) || orgId.equals(item.get("DeptID")))
                    && (!("0".equals(isPrivate) || "1".equals(isPrivate)) || isPrivate.equals(str(item, "IsPrivate")))
                    && num(item, "IsShow") == 1) {
                found.add(item);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> m) -> num(m, "IsTop")).reversed()
                .thenComparing(m -> str(m, "CreateDate"), Comparator.reverseOrder()));
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> item : page(found, size, page)) {
            Map<String, Object> row = pick(item, NEWS_FIELDS);
            row.put("Content", null); // NewsDetail gives the content
            data.add(row);
        }
        return answer(true, "", "count", found.size(), "data", data);
    }

    private Map<String, Object> newsDetail(String id) {
        Map<String, Object> item = find(news, "ID", id);
        if (item == null) {
            return answer(false, "信息不存在", "count", 0, "data", list());
        }
        item.put("IsRead", num(item, "IsRead") + 1);
        return answer(true, "", "count", 1, "data", list(pick(item, NEWS_FIELDS)));
    }

    /** The office services of a dictionary name (the home screen's office buttons). */
    private Map<String, Object> getData(String dicName) {
        List<List<Object>> items = dictionaries.get(dicName);
        List<Object> data = new ArrayList<>();
        if (items != null) {
            for (List<Object> item : items) {
                data.add(map("text", item.get(0), "value", item.get(1), "DictionaryDesc", item.get(2)));
            }
        }
        return answer(true, "", "data", data);
    }

    // ------------------------------------------------------------------------------------------ applications, farm products

    /** strJson: the applicant's WorkOrderBean.DataBean with non-default fields only (a missing field is null / 0). */
    private Map<String, Object> applicationAdd(String strJson) {
        Map<String, Object> sent = parse(strJson);
        if (sent == null) {
            return answer(false, "数据格式错误", "count", 0, "data", list());
        }
        Map<String, Object> user = find(users, "ID", str(sent, "ApplyOpId"));
        if (user == null) {
            return answer(false, "请先登录", "count", 0, "data", list());
        }
        if (isEmpty(str(sent, "ApplyType"))) {
            return answer(false, "申请类型不能为空", "count", 0, "data", list());
        }
        Map<String, Object> record = new LinkedHashMap<>();
        for (String key : APPLY_FIELDS) {
            record.put(key, null);
        }
        copyApplicantFields(sent, record);
        String applyId = newId();
        record.put("ApplyId", applyId);
        record.put("ApplyOpId", user.get("ID"));
        record.put("ApplyTime", now());
        if (isEmpty(str(record, "ApplyOpName"))) {
            record.put("ApplyOpName", user.get("Name"));
        }
        applications.add(record);
        return answer(true, "申请成功", "count", 1, "data", list(applyId));
    }

    private Map<String, Object> applicationUpdate(String strJson) {
        Map<String, Object> sent = parse(strJson);
        if (sent == null) {
            return answer(false, "数据格式错误", "count", 0, "data", list());
        }
        Map<String, Object> record = find(applications, "ApplyId", str(sent, "ApplyId"));
        if (record == null) {
            return answer(false, "申请不存在", "count", 0, "data", list());
        }
        if (!str(record, "ApplyOpId").equals(str(sent, "ApplyOpId"))) {
            return answer(false, "只能修改本人的申请", "count", 0, "data", list());
        }
        copyApplicantFields(sent, record);
        return answer(true, "修改成功", "count", 1, "data", list(str(record, "ApplyId")));
    }

    private static void copyApplicantFields(Map<String, Object> sent, Map<String, Object> record) {
        for (String key : APPLY_FIELDS) {
            if (!APPLY_SERVER_FIELDS.contains(key)) {
                Object value = sent.get(key);
                record.put(key, APPLY_INTS.contains(key) ? (value == null ? 0 : toInt(value)) : value);
            }
        }
        record.put("Birth", fullTime(str(record, "Birth")));
    }

    private Map<String, Object> applicationInfoList(String userId, String size, String page) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> a : applications) {
            if (a.get("ApplyOpId").equals(userId) && num(a, "StatusFlag") != 0) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> m) -> str(m, "ApplyTime")).reversed());
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> a : page(found, size, page)) {
            data.add(pick(a, APPLY_FIELDS));
        }
        return answer(true, "", "count", found.size(), "data", data);
    }

    /**
     * An application (or a farm product / news item: TourismListActivity asks by its ID) followed by its files.
     * Each file object starts with "FId" and the files come last: NewsDetailActivity cuts them out by that.
     */
    private Map<String, Object> applicationDetails(String applyId) {
        Map<String, Object> record = find(applications, "ApplyId", applyId);
        Map<String, Object> row;
        if (record != null) {
            row = pick(record, APPLY_FIELDS);
        } else {
            record = find(news, "ID", applyId);
            if (record == null) {
                return answer(false, "申请不存在", "count", 0, "data", list());
            }
            row = pick(record, NEWS_FIELDS);
        }
        List<Object> data = new ArrayList<>();
        data.add(row);
        for (Map<String, Object> file : files) {
            if (file.get("ApplyId").equals(applyId)) {
                data.add(pick(file, FILE_FIELDS));
            }
        }
        return answer(true, "", "count", data.size(), "data", data);
    }

    private Map<String, Object> uploadFileList(String applyId) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> file : files) {
            if (file.get("ApplyId").equals(applyId)) {
                data.add(pick(file, FILE_FIELDS));
            }
        }
        return answer(true, "", "count", data.size(), "data", data);
    }

    /** A farm product, published in the product channel; its pictures follow as uploads under the id answered. */
    private Map<String, Object> pub(Map<String, String> p) {
        Map<String, Object> user = find(users, "ID", p.get("userid"));
        if (user == null) {
            return answer(false, "请先登录", "data", null);
        }
        if (isEmpty(p.get("proName")) || isEmpty(p.get("proInfo"))) {
            return answer(false, "产品名和产品介绍不能为空", "data", null);
        }
        Map<String, Object> org = find(orgs, "orgid", p.get("DeptID"));
        String id = newId();
        Map<String, Object> item = map("ID", id, "TypeID", pubTypeId, "DeptID", p.get("DeptID"),
                "Cms_Title", p.get("proName"), "SubTitle", "",
                "Content", "<p>" + html(p.get("proInfo")) + "</p><p>地址：" + html(p.get("address")) + "</p><p>联系人："
                        + html(p.get("bossName")) + " 电话：" + html(p.get("bossTel")) + "</p>",
                "PicUrl", "", "VideoUrl", "", "KeyWords", p.get("resUrl"),
                "CreateUserID", user.get("ID"), "CreateUserName", isEmpty(p.get("username")) ? user.get("Name") : p.get("username"),
                "Source", org == null ? "" : org.get("name"), "CreateDate", now());
        completeNews(item);
        news.add(item);
        return answer(true, "发布成功", "data", id);
    }

    // ------------------------------------------------------------------------------------------ uploads, files

    /**
     * Stores the uploaded files under the record ApplyId names: a member ("001": their picture), an application
     * (F1..F5: one file per type, a new one replaces the old) or a farm product ("7": its picture, "6": more).
     */
    synchronized Map<String, Object> upload(String applyId, String businessType, List<String> names, List<byte[]> contents) {
        if (isEmpty(applyId) || isEmpty(businessType)) {
            return imgAnswer(false, "缺少ApplyId或BusinessType", null, null);
        }
        Map<String, Object> user = find(users, "ID", applyId);
        Map<String, Object> application = find(applications, "ApplyId", applyId);
        Map<String, Object> item = find(news, "ID", applyId);
        if (user == null && application == null && item == null) {
            return imgAnswer(false, "记录不存在", null, null);
        }
        if (names.isEmpty()) {
            return imgAnswer(false, "没有文件", null, null);
        }
        String fileName = null;
        String saveName = null;
        for (int i = 0; i < names.size(); i++) {
            byte[] content = contents.get(i);
            if (content.length == 0) {
                return imgAnswer(false, "文件为空", names.get(i), null);
            }
            fileName = names.get(i).replaceAll(".*[/\\\\]", "");
            String ext = fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
            String folder = user != null ? "avatar" : application != null ? "apply" : "farm";
            saveName = "upload/" + folder + "/" + LocalDateTime.now().format(DAY) + "/" + newId().substring(0, 16) + ext;
            uploads.put(saveName, content);
            if (businessType.startsWith("F") || businessType.equals("7") || businessType.equals("001")) {
                files.removeIf(f -> f.get("ApplyId").equals(applyId) && f.get("BusinessType").equals(businessType));
            }
            files.add(map("FId", newId(), "ApplyId", applyId, "BusinessType", businessType, "Url", saveName,
                    "FileNam", fileName, "FileType", ext.substring(1), "FilePath", saveName, "FileSize", content.length,
                    "UploadTime", now()));
            if (user != null && businessType.equals("001")) {
                user.put("Url", saveName);
            }
            if (item != null && businessType.equals("7")) {
                item.put("PicUrl", saveName);
            }
        }
        return imgAnswer(true, "上传成功", fileName, saveName);
    }

    static Map<String, Object> imgAnswer(boolean success, String message, String fileName, String saveName) {
        return map("Success", success, "Message", message, "FileName", fileName, "SaveName", saveName);
    }

    synchronized byte[] uploaded(String path) {
        return uploads.get(path);
    }

    /** True when the data names this path as a picture (news, files, members' pictures). */
    synchronized boolean names(String path) {
        for (Map<String, Object> item : news) {
            if (path.equals(item.get("PicUrl"))) return true;
        }
        for (Map<String, Object> file : files) {
            if (path.equals(file.get("Url"))) return true;
        }
        for (Map<String, Object> user : users) {
            if (path.equals(user.get("Url"))) return true;
        }
        return false;
    }

    /** The device service's first account (soapAccounts): the one the app is given as its settings. */
    Map<String, Object> stationAccount() {
        return soapAccounts.get(0);
    }

    synchronized List<Map<String, Object>> devices() {
        return new ArrayList<>(devices);
    }

    synchronized void setPort(Map<String, Object> device, int port) {
        device.put("port", port);
    }

    synchronized Map<String, Object> version() {
        return version;
    }

    // ------------------------------------------------------------------------------------------ DDNS, SOAP

    /** Device!toGetDevice.action?bean.ddns=ID&bean.userId=1: the device's state (IsOnlineBean; status 1 = online). */
    synchronized Map<String, Object> ddnsStatus(String id) {
        Map<String, Object> d = find(devices, "ddns", id);
        if (d == null) {
            return map("result", 0, "device", map("ddns", id, "status", 0));
        }
        return map("result", 1, "device", map("ddns", id, "status", d.get("status"), "deviceTypeId", d.get("deviceTypeId"),
                "factoryTypeId", d.get("factoryTypeId"), "linkTypeId", d.get("linkTypeId"), "linkInfo", d.get("linkInfo")));
    }

    /** Device!toGetDevice.action?oper=1&bean.ddns=ID: where and how to reach the device (DdnsClient.fetchDevice). */
    synchronized Map<String, Object> ddnsDevice(String id) {
        Map<String, Object> d = find(devices, "ddns", id);
        if (d == null) {
            return map("result", 0);
        }
        return map("result", 1, "device", map("ddns", id, "username", d.get("username"), "password", d.get("password"),
                "ip", d.get("ip"), "port", d.get("port"), "status", d.get("status"), "webPort", d.get("webPort"),
                "rtmpPort", d.get("rtmpPort"), "deviceTypeId", d.get("deviceTypeId"),
                "factoryTypeId", d.get("factoryTypeId"), "linkTypeId", d.get("linkTypeId")));
    }

    /** Device!toGetServer.action?ddns=ID: the relay servers (DdnsClient.fetchP2pServer). */
    synchronized Map<String, Object> ddnsServer(String id) {
        if (find(devices, "ddns", id) == null) {
            return map("result", 0);
        }
        return map("result", 1, "server", map("turn", ddns.get("turn"), "stun", ddns.get("stun")));
    }

    /**
     * GetDevicesByUid(data {"UserName","Password"}, authKey): the account's devices as DeviceBean (Code 0 = done).
     * Each device's ServerUrl is the DDNS host, i.e. this server as the caller reached it.
     */
    synchronized Map<String, Object> devicesByUid(String data, String authKey, String host) {
        Map<String, Object> login = parse(data);
        if (login == null) {
            return map("Code", 1, "Message", "参数格式错误", "Data", null);
        }
        Map<String, Object> account = find(soapAccounts, "UserName", str(login, "UserName"));
        if (account == null || !str(account, "Password").equals(str(login, "Password"))) {
            return map("Code", 2, "Message", "用户名或密码错误", "Data", null);
        }
        if (!str(account, "authKey").equals(authKey)) {
            return map("Code", 3, "Message", "authKey无效", "Data", null);
        }
        List<Object> list = new ArrayList<>();
        @SuppressWarnings("unchecked")
        List<String> ids = (List<String>) account.get("devices");
        for (String id : ids) {
            Map<String, Object> d = find(devices, "ddns", id);
            if (d != null) {
                list.add(map("Name", d.get("name"), "Id", id, "ServerUrl", host, "UserName", d.get("username"),
                        "Password", d.get("password"), "LinkedType", d.get("linkTypeId"), "AccessCode", ""));
            }
        }
        return map("Code", 0, "Message", "成功", "Data", map("Devices", list, "PageCount", 1, "PageIndex", 1,
                "CurrentPageSize", list.size()));
    }

    // ------------------------------------------------------------------------------------------ seed groups

    /**
     * A news group of the seed made into news items and their picture files. Its fields: type (TypeID: a channel,
     * or a member's id for their messages), orgs (village names, each getting the group's items; none: county-wide),
     * titles (a title or a [title, subtitle] pair each) or title with count, sub (the subtitle; every plain-th item
     * has none), private, source, author (default 管理员), more (a last paragraph), pic and video (a string: every
     * item; a list: by position), files (BusinessType: picture). In its texts {v} is the village, {o} the first 8
     * characters of its id, {i} the item's number (01, 02...), {n} count - i and {a} the author.
     */
    @SuppressWarnings("unchecked")
    private void seedNews(Map<String, Object> g) {
        List<Object> villages = g.containsKey("orgs") ? (List<Object>) g.get("orgs") : Arrays.asList((Object) null);
        List<Object> titles = (List<Object>) g.get("titles");
        int count = titles != null ? titles.size() : num(g, "count");
        int plain = num(g, "plain");
        String author = g.containsKey("author") ? str(g, "author") : "管理员";
        for (Object village : villages) {
            Map<String, Object> org = village == null ? null : find(orgs, "name", (String) village);
            for (int i = 0; i < count; i++) {
                Object title = titles != null ? titles.get(i) : g.get("title");
                Object sub = title instanceof List ? ((List<Object>) title).get(1)
                        : plain > 0 && i % plain == plain - 1 ? "" : g.get("sub");
                title = title instanceof List ? ((List<Object>) title).get(0) : title;
                String[] vars = {"{v}", org == null ? "" : str(org, "name"),
                        "{o}", org == null ? "" : str(org, "orgid").substring(0, 8),
                        "{i}", String.format("%02d", i + 1), "{n}", String.valueOf(count - i), "{a}", author};
                String id = seedId("news" + news.size());
                String more = fill(g.get("more"), vars);
                Map<String, Object> item = map("ID", id, "TypeID", g.get("type"), "DeptID", org == null ? "" : org.get("orgid"),
                        "Cms_Title", fill(title, vars), "SubTitle", fill(sub, vars),
                        "PicUrl", fill(at(g.get("pic"), i), vars), "VideoUrl", fill(at(g.get("video"), i), vars),
                        "IsPrivate", num(g, "private"), "CreateUserName", author, "Source", fill(g.get("source"), vars),
                        "CreateDate", seedTime(i));
                item.put("Content", "<p>" + item.get("Cms_Title") + "</p><p>"
                        + (isEmpty(str(item, "SubTitle")) ? "详情请咨询村委会。" : item.get("SubTitle")) + "</p>"
                        + (more.isEmpty() ? "" : "<p>" + more + "</p>"));
                completeNews(item);
                news.add(item);
                if (g.containsKey("files")) {
                    for (Map.Entry<String, Object> f : ((Map<String, Object>) g.get("files")).entrySet()) {
                        seedFile(id, f.getKey(), fill(f.getValue(), vars), seedTime(i));
                    }
                }
            }
        }
    }

    /**
     * An application group of the seed: the applicant's fields, types (an application each, dated as news items
     * are), statuses (in turn), deals (DealContent by status, dealt a day later by dealtBy) and files (the first so
     * many applications get a picture of each type F1-F5).
     */
    @SuppressWarnings("unchecked")
    private void seedApplications(Map<String, Object> g) {
        List<Object> types = (List<Object>) g.get("types");
        List<Object> statuses = (List<Object>) g.get("statuses");
        Map<String, Object> deals = (Map<String, Object>) g.get("deals");
        for (int i = 0; i < types.size(); i++) {
            Map<String, Object> a = new LinkedHashMap<>();
            for (String key : APPLY_FIELDS) {
                a.put(key, APPLY_INTS.contains(key) ? (Object) 0 : null);
            }
            a.putAll((Map<String, Object>) g.get("fields"));
            String applyId = seedId("apply" + applications.size());
            int status = toInt(statuses.get(i % statuses.size()));
            a.putAll(map("ApplyId", applyId, "ApplyType", types.get(i), "ApplyTime", seedTime(i), "StatusFlag", status,
                    "Birth", fullTime(str(a, "Birth"))));
            if (deals.containsKey(String.valueOf(status))) {
                a.putAll((Map<String, Object>) g.get("dealtBy"));
                a.putAll(map("DealTime", seedTime(i - 1), "DealContent", deals.get(String.valueOf(status))));
            }
            applications.add(a);
            if (i < num(g, "files")) {
                for (int k = 1; k <= 5; k++) {
                    seedFile(applyId, "F" + k, "upload/apply/" + applyId.substring(0, 8) + "_F" + k + ".jpg", seedTime(i));
                }
            }
        }
    }

    private void seedFile(String applyId, String businessType, String url, String time) {
        files.add(map("FId", seedId("file" + files.size()), "ApplyId", applyId, "BusinessType", businessType, "Url", url,
                "FileNam", url.substring(url.lastIndexOf('/') + 1), "UploadTime", time));
    }

    /** The date of a group's i-th item: 2024-05-28 08:00 less i days, plus i * 67 minutes within the day. */
    private static String seedTime(int i) {
        return LocalDateTime.of(2024, 5, 28, 8 + Math.floorMod(i, 10), Math.floorMod(7 * i, 60)).minusDays(i).format(TIME);
    }

    /** A seeded record's id: the same on every start. */
    private static String seedId(String key) {
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 30);
    }

    /** A group's picture or video: a string for every item, a list by position. */
    private static Object at(Object spec, int i) {
        return spec instanceof List ? (i < ((List<?>) spec).size() ? ((List<?>) spec).get(i) : "") : spec;
    }

    /** The text with the placeholders of vars ({"{v}", value, ...}) filled; "" for none. */
    private static String fill(Object text, String[] vars) {
        String s = text == null ? "" : String.valueOf(text);
        for (int k = 0; k < vars.length; k += 2) {
            s = s.replace(vars[k], vars[k + 1]);
        }
        return s;
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** Fills the fields a seeded or published news item leaves out. */
    private static void completeNews(Map<String, Object> item) {
        String created = str(item, "CreateDate");
        putIfMissing(item, "Cms_Name", item.get("Cms_Title"));
        putIfMissing(item, "Cms_Author", item.get("CreateUserName"));
        putIfMissing(item, "PubUserName", item.get("CreateUserName"));
        putIfMissing(item, "NewsDate", created.substring(0, 10));
        putIfMissing(item, "PubDate", created);
        putIfMissing(item, "LastOpDate", created);
        putIfMissing(item, "IsPub", 1);
        putIfMissing(item, "IsShow", 1);
        for (String key : NEWS_FIELDS) {
            putIfMissing(item, key, NEWS_INTS.contains(key) ? (Object) 0 : "");
        }
    }

    private static void putIfMissing(Map<String, Object> m, String key, Object value) {
        if (!m.containsKey(key) || m.get(key) == null) {
            m.put(key, value);
        }
    }

    /** "yyyy-MM-dd" becomes "yyyy-MM-dd 00:00:00" (the app cuts dates back to 10 or 11 characters). */
    private static String fullTime(String date) {
        date = date == null ? "" : date.trim();
        return date.length() == 10 ? date + " 00:00:00" : date;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parse(String text) {
        if (isEmpty(text)) {
            return null;
        }
        try {
            return json.readValue(text, Map.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static <T> List<T> page(List<T> all, String size, String page) {
        int n = Math.max(1, parseInt(size, 10));
        int from = Math.max(0, parseInt(page, 0)) * n;
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(from, Math.min(all.size(), from + n));
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : parseInt(String.valueOf(value), 0);
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : String.valueOf(v);
    }

    static int num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? 0 : toInt(v);
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        if (value == null) {
            return null;
        }
        for (Map<String, Object> m : list) {
            if (value.equals(str(m, key))) {
                return m;
            }
        }
        return null;
    }

    private static Map<String, Object> pick(Map<String, Object> m, List<String> keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            out.put(key, m.get(key));
        }
        return out;
    }

    /** {"success", "message", more...}: the shape of BaseBean and the beans like it. */
    private static Map<String, Object> answer(boolean success, String message, Object... more) {
        Map<String, Object> m = map("success", success, "message", message);
        m.putAll(map(more));
        return m;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
