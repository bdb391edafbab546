/*
 * Classifies an incoming SMS as a bank transaction message using its sender and body text.
 * detectBankSms drops blank input and listed non-bank senders, then looks for a bank whose sender
 * number equals the sender exactly. For a matched bank, the body must pass the non-transaction and
 * pending-state filters before detectTransactionType assigns a category, and only a known category
 * marks the message as bank SMS. All keyword tests go through containsAnyRegex, and the static
 * tables are filled once at class load and only read afterwards.
 */
package net.talrolor.hesabyarman;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class BankSmsDetector {

    public static class BankInfo {
        String senderPrefix;
        String[] identifiers;

        public BankInfo(String senderPrefix, String[] identifiers) {
            this.senderPrefix = senderPrefix;
            this.identifiers = identifiers;
        }
    }

    /**
     * Keyed by display name, which becomes detectedBank on a match. Every registered sender number
     * is distinct, so at most one entry can equal a sender and HashMap iteration order never
     * changes the outcome.
     */
    private static final Map<String, BankInfo> banks = new HashMap<>();

    private static void addBank(String bankName, String senderPrefix, String... identifiers) {
        banks.put(bankName, new BankInfo(senderPrefix, identifiers));
    }

    static {
        addBank("بانک ملی ایران", "9830001", "ملی", "Bank Melli");
        addBank("بانک ملت", "9830002", "ملت", "Bank Mellat");
        addBank("بانک صادرات", "9830003", "صادرات", "Bank Saderat");
        addBank("بانک تجارت", "9830004", "تجارت", "Bank Tejarat");
        addBank("بانک پارسیان", "9830005", "پارسیان", "Parsian");
        addBank("بانک پاسارگاد", "9830006", "پاسارگاد", "Pasargad");
        addBank("بانک سامان", "9830007", "سامان", "Saman");
        addBank("بانک اقتصاد نوین", "9830008", "اقتصاد نوین", "EN Bank");
        addBank("بانک انصار", "9830009", "انصار");
        addBank("بانک رفاه", "9830010", "رفاه", "Refah");
        addBank("بانک دی", "9830011", "دی", "Day Bank");
        addBank("بانک شهر", "9830013", "شهر", "Shahr");
        addBank("بانک توسعه تعاون", "9830014", "توسعه تعاون");
        addBank("بانک سینا", "9830015", "سینا");
        addBank("بانک ایران زمین", "9830017", "ایران زمین");
        addBank("بانک آینده", "9830018", "آینده", "Ayandeh");
        addBank("بانک گردشگری", "9830019", "گردشگری");
        addBank("بانک سرمایه", "9830021", "سرمایه");
        addBank("بانک رسالت", "9830023", "رسالت");
        addBank("بانک قرض الحسنه مهر ایران", "9830012", "مهر ایران", "قرض الحسنه مهر");
        addBank("بانک خاورمیانه", "9830024", "خاورمیانه");
        addBank("بانک مشترک ایران-ونزوئلا", "9830025", "ایران ونزوئلا");
        addBank("بانک مرکزی جمهوری اسلامی ایران", "9830099", "بانک مرکزی", "Central Bank");
        addBank("بانک سپه", "9830000", "سپه", "Sepah Bank");
        addBank("بانک قوامین", "9830020", "قوامین", "Ghavamin Bank");
    }

    /**
     * Compared against the upper-cased sender, so alphabetic names match in any case, while digit
     * strings are unaffected by the case change.
     */
    private static final Set<String> knownNonBankSenders = new HashSet<>(Arrays.asList(
            "IRANCELL", "HAMRAH AVAL", "RIGH-TEL", "989211234567", "50001", "50002", "9000",
            "98300012", "98300013", "982000", "982100", "1000", "2000", "3000"
    ));

    /**
     * detectTransactionType tests these lists in the order withdrawal, deposit, transfer, charge,
     * utility, so a keyword's list decides its priority.
     */
    private static final String[] withdrawalKeywords = {"برداشت", "کاهش موجودی", "خرید", "خرید اینترنتی", "پرداخت", "هزینه", "POS", "پرداخت موفق"};
    private static final String[] depositKeywords = {"واریز", "افزایش موجودی", "دریافت", "واریزی", "رسید واریز", "وصول چک"};
    private static final String[] transferKeywords = {"انتقال", "کارت به کارت", "انتقال وجه", "واریز بین بانکی", "ساتنا", "پایا"};
    private static final String[] chargeKeywords = {"شارژ", "خرید شارژ", "شارژ تلفن"};
    private static final String[] utilityKeywords = {"قبض", "پرداخت قبض", "قبض برق", "آب", "گاز", "شهرداری"};

    private static final String[] nonTransactionKeywords = {
            // اطلاعات امنیتی و دسترسی
            "رمز", "رمز عبور", "رمز دوم", "رمز پویا", "رمز یکبار مصرف", "کد تایید", "کد تاییدیه",
            "کد فعالسازی", "کد فعال سازی", "کد امنیتی", "کد ورود", "کد دسترسی", "کد پیگیری ورود", "کد شناسایی",
            "ورود به", "تأیید ورود", "تایید ورود", "کد تایید هویت", "فعالسازی", "غیرفعالسازی", "کد شناسنامه",
            "توکن", "رمز اینترنتی", "توکن پویا", "تغییر رمز", "بازیابی رمز", "تایید برداشت",
            "شناسه تایید", "پردازش ناموفق", "ناموفق", "موفق نبود", "لغو شد", "ابطال شد",
            "در حال پردازش", "در صف انجام", "منتظر تایید", "خطا در انجام", "درخواست ورود",
            "درخواست برداشت ناموفق", "تایید نشده", "کنسل شد", "فرآیند ناموفق",
            "خطای امنیتی", "تایید ناموفق", "فعال سازی کارت", "غیر فعال سازی کارت",
            "صدور کارت", "تغییر شماره همراه", "تمدید کارت",
            "انسداد کارت", "تایید شماره", "تغییر شماره موبایل",
            "تغییر اطلاعات", "تنظیمات حساب", "تایید ایمیل", "بروزرسانی",
            "کد بازیابی", "تغییر سطح دسترسی", "ثبت نام شما", "جایزه", "قرعه کشی",
            "قرعه\u200cکشی", "تبریک", "مژده", "طرح جدید", "طرح تشویقی", "هدیه",
            "باشگاه مشتریان", "پیشنهاد ویژه", "نظر سنجی", "نظر\u200cسنجی",
            "نظرسنجی", "کسب امتیاز", "دعوت دوستان", "دعوت از دوستان", "کد معرف",
            "تبلیغاتی", "پیشنهاد شما", "حمایت مالی",
            "بسته اینترنت", "خرید بسته", "بسته فعال شد", "شارژ",
            "خرید شارژ", "شارژ سیم کارت", "تمدید بسته", "حجم باقی\u200cمانده",
            "پایان بسته", "اینترنت شما به پایان رسید", "ورود جدید",
            "شناسایی دستگاه", "ورود از دستگاه دیگر", "ورود به اینترنت بانک",
            "تأیید دستگاه", "ورود به همراه بانک", "دستگاه جدید",
            "اطلاعیه امنیتی", "ورود ناموفق",
            "یادآوری", "یادآوری اقساط", "یادآوری بدهی",
            "مهلت پرداخت", "تاریخ سررسید", "اقساط شما",
            "اتمام دوره", "به روز رسانی", "اطلاع رسانی",
            "اطلاع\u200cرسانی"
    };

    /**
     * These defaults describe a non-bank, unclassified message, and each early return in
     * detectBankSms hands them back unchanged.
     */
    public static class DetectionResult {
        public boolean isBankSms = false;
        public String detectedBank = "";
        public String transactionType = "نامشخص";
        public boolean isTransactionalContent = false;
    }

    /**
     * Returns true on the first keyword found anywhere in the text, even inside a longer word, and
     * returns false for an empty array. Pattern.quote makes each keyword literal, and
     * CASE_INSENSITIVE without UNICODE_CASE folds only ASCII letters, as in POS.
     */
    private static boolean containsAnyRegex(String text, String[] keywords) {
        for (String kw : keywords) {
            // جستجوی متن ثابت بدون حساسیت به حروف بزرگ و کوچک
            Pattern pattern = Pattern.compile(Pattern.quote(kw), Pattern.CASE_INSENSITIVE);
            if (pattern.matcher(text).find()) return true;
        }
        return false;
    }

    public static DetectionResult detectBankSms(String sender, String body) {
        DetectionResult result = new DetectionResult();
        // Blank means empty after trimming, so a body of only spaces is treated like null.
        if (body == null || body.trim().isEmpty() || sender == null || sender.trim().isEmpty()) {
            return result;
        }

        if (knownNonBankSenders.contains(sender.toUpperCase())) {
            return result;
        }

        for (Map.Entry<String, BankInfo> entry : banks.entrySet()) {
            String cleanedSender = sender;

            // This is an equality test, not a prefix test: a sender of 98300011 does not match
            // 9830001.
            if (cleanedSender.equals(entry.getValue().senderPrefix)) {
                // A non-transaction keyword, and then a pending-state phrase, each leave the
                // result at its defaults. Otherwise the detected type sets both flags.
                if (!containsAnyRegex(body, nonTransactionKeywords)) {
                    if (!isNonFinalTransactionNotification(body)) {
                        result.transactionType = detectTransactionType(body);
                        result.isTransactionalContent = !result.transactionType.equals("نامشخص");
                        if (!result.transactionType.equals("نامشخص")) {
                            result.isBankSms = true;
                            result.detectedBank = entry.getKey();
                        }
                    }
                }
                // Returns at the first equal sender number whether or not the filters passed, so a
                // filtered bank message never reaches the fallback.
                return result;
            }
        }

        // Senders that match no bank still get a type, without the non-transaction filters, so
        // isTransactionalContent can be true while isBankSms stays false and detectedBank stays
        // empty.
        result.transactionType = detectTransactionType(body);
        result.isTransactionalContent = !result.transactionType.equals("نامشخص");

        return result;
    }

    /**
     * The first list with a match wins: a body with both a withdrawal and a deposit keyword is
     * labelled withdrawal. If nothing matches, the label equals the DetectionResult default, which
     * detectBankSms compares against.
     */
    private static String detectTransactionType(String body) {
        if (containsAnyRegex(body, withdrawalKeywords)) return "برداشت";
        if (containsAnyRegex(body, depositKeywords)) return "واریز";
        if (containsAnyRegex(body, transferKeywords)) return "انتقال وجه";
        if (containsAnyRegex(body, chargeKeywords)) return "شارژ";
        if (containsAnyRegex(body, utilityKeywords)) return "پرداخت قبض";
        return "نامشخص";
    }

    /**
     * Consulted only for a matched bank sender whose body already passed the non-transaction
     * filter. A match keeps isBankSms false.
     */
    private static boolean isNonFinalTransactionNotification(String body) {
        return containsAnyRegex(body, new String[]{
                "درخواست برداشت", "تایید برداشت", "منتظر تایید", "در صف انجام",
                "در حال پردازش", "در حال بررسی", "شناسه تایید"
        });
    }
}
