/*
 * Supplies user-facing text for task screens, picked by the device's language code. One shared
 * instance offers two kinds of lookup. languageMap turns a JSON vocabulary string into a flat
 * key/value map, and matchLanguage resolves '@'-marked values against that map, falling back to
 * English. Every other method returns one fixed phrase: it lowercases the code from
 * TaskTools.getSystemLang, returns English directly for "en" where it checks for it, and otherwise
 * looks the code up in a 19-entry map built fresh on each call. No mutable state is kept between
 * calls.
 */
package com.peldera.stgm.task.manager;

import android.text.TextUtils;

import com.peldera.stgm.task.util.TaskTools;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Holds no fields besides the singleton, so concurrent callers cannot interfere: each phrase
 * method works only on locals.
 */
public class TaskLanguageManager {
    /**
     * Created eagerly during class initialization, so getInstance always returns this same
     * non-null object without any locking.
     */
    private static final TaskLanguageManager instance = new TaskLanguageManager();

    /**
     * Private so the static instance above is the only object of this class.
     */
    private TaskLanguageManager() {
    }

    public static TaskLanguageManager getInstance() {
        return instance;
    }

    /**
     * Resolves a possibly localized value. A value containing '@' is treated as a key reference;
     * anything else, including null or empty, is returned unchanged. languagMap must be non-null
     * whenever value contains '@', because it is read without a check. The result can be null when
     * neither the requested language nor English has an entry.
     */
    public String matchLanguage(HashMap<String, String> languagMap, String value, String lang) {
        if (!TextUtils.isEmpty(value) && value.contains("@")) {
            // replace strips every '@', not just a leading one, so "@a@b" becomes the key stem
            // "ab".
            value = value.replace("@", "");
            // Keys are built as stem + "_" + language. For example, value "@title" with lang "de"
            // looks up "title_de". lang is used exactly as given, with no lowercasing here.
            String temp = languagMap.get(value + "_" + lang);
            // isEmpty treats a missing entry and an empty string the same way. Both fall back to
            // "title_en" in the example above, and if that key is also absent the method returns
            // null.
            if (TextUtils.isEmpty(temp)) {
                value = languagMap.get(value + "_en");
            } else {
                value = temp;
            }
        }
        return value;
    }

    /**
     * Parses a JSON object string into a String map, for use as the languagMap argument of
     * matchLanguage. Returns null for null or empty input and for text that fails to parse. Only
     * top-level keys are copied.
     */
    public HashMap<String, String> languageMap(String vocab) {
        if (TextUtils.isEmpty(vocab)) {
            return null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(vocab);
                // Sized from the number of top-level keys, which avoids rehashing for small
                // vocabularies.
                HashMap<String, String> languageMap = new HashMap<>(jsonObject.length());
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // optString gives the value's string form, so a number such as 5 becomes "5"
                    // and a nested object becomes its JSON text rather than being flattened.
                    languageMap.put(key, jsonObject.optString(key));
                }
                return languageMap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Returns the "task not completed, continue" prompt. This and the phrase methods below share
     * one shape: read the system code, lowercase it, short-circuit English, then look it up in a
     * map of 19 codes. Any code not in the map falls back to the English text.
     */
    public String matchTaskRunningLang() {
        String curr_lang = TaskTools.getSystemLang();
        final String taskRunningMsg = "The task is not completed, please continue...";
        // Lowercasing lets "ZH" match the "zh" key. Matching is otherwise exact, so a code with a
        // region suffix such as "zh-cn" finds no key and gets English.
        String lang = curr_lang.toLowerCase();
        // Returning early for "en" skips building the map on the most common path; the map's "en"
        // entry holds the same text.
        if (lang.equals("en")) {
            return taskRunningMsg;
        }
        // A capacity of 19 rounds up to a 32-bucket table whose resize threshold is 24, so all 19
        // puts fit without rehashing.
        HashMap<String, String> taskDescMap = new HashMap<>(19);
        taskDescMap.put("en", taskRunningMsg);
        taskDescMap.put("de", "Die Aufgabe ist nicht abgeschlossen, bitte fortfahren ...");
        taskDescMap.put("es", "La tarea no se ha completado, por favor continúe ...");
        taskDescMap.put("fr", "La tâche n'est pas terminée, continuez s'il vous plaît ...");
        taskDescMap.put("in", "Tugasnya tidak selesai, tolong lanjutkan ...");
        taskDescMap.put("ja", "タスクが完了していない、続行してください...");
        taskDescMap.put("ko", "작업이 완료되지 않았습니다. 계속하십시오 ...");
        taskDescMap.put("pt", "A tarefa não está concluída, continue ...");
        taskDescMap.put("ru", "Задача не завершена, пожалуйста, продолжайте ...");
        taskDescMap.put("zh", "任务未完成，请继续...");
        taskDescMap.put("tw", "任務未完成，請繼續...");
        taskDescMap.put("hi", "मिशन पूरा नहीं हुआ, कृपया जारी रखें ...");
        taskDescMap.put("ar", "لم تكتمل المهمة، يرجى المتابعة ...");
        taskDescMap.put("af", "Missie niet voltooid, ga alsjeblieft verder ...");
        taskDescMap.put("th", "ภารกิจยังไม่เสร็จสิ้นโปรดดำเนินการต่อ ...");
        taskDescMap.put("vi", "Nhiệm vụ không hoàn thành, hãy tiếp tục ...");
        taskDescMap.put("it", "Missione non completata, per favore continua ...");
        taskDescMap.put("ms", "Misi tidak selesai, sila terus ...");
        taskDescMap.put("tr", "Görev tamamlanmadı, lütfen devam et ...");
        // containsKey before get means an unknown code such as "sw" yields taskRunningMsg, while
        // "tw" yields the traditional-script text stored under that key.
        return taskDescMap.containsKey(lang) ? taskDescMap.get(lang) : taskRunningMsg;
    }

    /**
     * Returns the short "completed" label, using the same lookup and English fallback as the
     * method above.
     */
    public String matchTaskCompleteLang() {
        String curr_lang = TaskTools.getSystemLang();
        final String completeMsg = "completed";
        String lang = curr_lang.toLowerCase();
        if (lang.equals("en")) {
            return completeMsg;
        }
        HashMap<String, String> taskDescMap = new HashMap<>(19);
        taskDescMap.put("en", completeMsg);
        taskDescMap.put("de", "abgeschlossen");
        taskDescMap.put("es", "terminado");
        taskDescMap.put("fr", "terminé");
        taskDescMap.put("in", "lengkap");
        taskDescMap.put("ja", "完成した");
        taskDescMap.put("ko", "완료된");
        taskDescMap.put("pt", "completado");
        taskDescMap.put("ru", "завершено");
        taskDescMap.put("zh", "已完成");
        taskDescMap.put("tw", "已完成");
        taskDescMap.put("hi", "मपूरा कर लिया है");
        taskDescMap.put("ar", "منجز");
        taskDescMap.put("af", "voltooid");
        taskDescMap.put("th", "เสร็จ");
        taskDescMap.put("vi", "hoàn thành");
        taskDescMap.put("it", "completato");
        taskDescMap.put("ms", "selesai");
        taskDescMap.put("tr", "tamamlanan");
        return taskDescMap.containsKey(lang) ? taskDescMap.get(lang) : completeMsg;
    }

    /**
     * Returns the single word "Earn" in the current language, falling back to English.
     */
    public String matchEarnMsgLang() {
        String curr_lang = TaskTools.getSystemLang();
        String earnMsg = "Earn";
        String lang = curr_lang.toLowerCase();
        if (lang.equals("en")) {
            return earnMsg;
        }
        HashMap<String, String> taskDescMap = new HashMap<>(19);
        taskDescMap.put("en", earnMsg);
        taskDescMap.put("de", "Verdienen");
        taskDescMap.put("es", "Gane");
        taskDescMap.put("fr", "Gagner");
        taskDescMap.put("in", "Dapatkan");
        taskDescMap.put("ja", "獲得する");
        taskDescMap.put("ko", "적립");
        taskDescMap.put("pt", "Ganhar");
        taskDescMap.put("ru", "зарабатывать");
        taskDescMap.put("zh", "赚取");
        taskDescMap.put("tw", "賺取");
        taskDescMap.put("hi", "कमाना");
        taskDescMap.put("ar", "كسب");
        taskDescMap.put("af", "verdienen");
        taskDescMap.put("th", "ได้รับ");
        taskDescMap.put("vi", "Kiếm được");
        taskDescMap.put("it", "guadagnare");
        taskDescMap.put("ms", "Dapatkan");
        taskDescMap.put("tr", "kazanmak");
        return taskDescMap.containsKey(lang) ? taskDescMap.get(lang) : earnMsg;
    }

    /**
     * Returns the label placed before a task's text description, ending with a colon in each
     * entry.
     */
    public String matchDescTipsLang() {
        String curr_lang = TaskTools.getSystemLang();
        String desctipsMsg = "Task Description:";
        String lang = curr_lang.toLowerCase();
        if (lang.equals("en")) {
            return desctipsMsg;
        }
        HashMap<String, String> taskDescMap = new HashMap<>(19);
        taskDescMap.put("en", desctipsMsg);
        taskDescMap.put("de", "Aufgabenbeschreibung:");
        taskDescMap.put("es", "Descripción de la tarea:");
        taskDescMap.put("fr", "Description de la tâche:");
        taskDescMap.put("in", "Deskripsi Tugas:");
        taskDescMap.put("ja", "タスクの説明:");
        taskDescMap.put("ko", "작업 설명:");
        taskDescMap.put("pt", "Descrição da tarefa:");
        taskDescMap.put("ru", "Описание задания:");
        taskDescMap.put("zh", "任务说明:");
        taskDescMap.put("tw", "任務說明：");
        taskDescMap.put("hi", "कार्य विवरण:");
        taskDescMap.put("ar", "وصف المهمة:");
        taskDescMap.put("af", "Taak Beschrijving:");
        taskDescMap.put("th", "รายละเอียดงาน:");
        taskDescMap.put("vi", "Mô tả nhiệm vụ:");
        taskDescMap.put("it", "Descrizione del compito:");
        taskDescMap.put("ms", "Penerangan Petugas:");
        taskDescMap.put("tr", "Görev Tanımı:");
        return taskDescMap.containsKey(lang) ? taskDescMap.get(lang) : desctipsMsg;
    }

    /**
     * Returns the label placed before a task's picture description, with an English fallback for
     * unlisted codes.
     */
    public String matchPicDescTipsLang() {
        String curr_lang = TaskTools.getSystemLang();
        String desctipsMsg = "Task Picture Description:";
        String lang = curr_lang.toLowerCase();
        if (lang.equals("en")) {
            return desctipsMsg;
        }
        HashMap<String, String> taskDescMap = new HashMap<>(19);
        taskDescMap.put("en", desctipsMsg);
        taskDescMap.put("de", "Aufgabe Bild Beschreibung:");
        taskDescMap.put("es", "Tarea Imagen Descripción:");
        taskDescMap.put("fr", "Description de l'image de tâche:");
        taskDescMap.put("in", "Deskripsi Gambar Tugas:");
        taskDescMap.put("ja", "タスク画像の説明:");
        taskDescMap.put("ko", "작업 그림 설명:");
        taskDescMap.put("pt", "Descrição da imagem da tarefa:");
        taskDescMap.put("ru", "Описание задачи:");
        taskDescMap.put("zh", "任务图示:");
        taskDescMap.put("tw", "任務圖示：");
        taskDescMap.put("hi", "कार्य चित्रण:");
        taskDescMap.put("ar", "رمز المهمة:");
        taskDescMap.put("af", "Taakpictogram:");
        taskDescMap.put("th", "ไอคอนงาน:");
        taskDescMap.put("vi", "Biểu tượng tác vụ:");
        taskDescMap.put("it", "Icona del task:");
        taskDescMap.put("ms", "Ikon petugas:");
        taskDescMap.put("tr", "Görev simgesi:");
        return taskDescMap.containsKey(lang) ? taskDescMap.get(lang) : desctipsMsg;
    }

    /**
     * Returns the "Start" label. English returns early, and any code outside the 19 keys also
     * returns startMsg.
     */
    public String matchStartNowLang() {
        String startMsg = "Start";
        String currLang = TaskTools.getSystemLang();
        String lang = currLang.toLowerCase();
        if (lang.equals("en")) {
            return startMsg;
        }
        HashMap<String, String> source = new HashMap<>(19);
        source.put("en", startMsg);
        source.put("de", "Anfang");
        source.put("es", "comienzo");
        source.put("fr", "Démarrer");
        source.put("in", "Mulai");
        source.put("ja", "開始");
        source.put("ko", "스타트");
        source.put("pt", "Começar");
        source.put("ru", "Начало");
        source.put("zh", "开始");
        source.put("tw", "開始");
        source.put("hi", "शुरू करना");
        source.put("ar", "بدأ");
        source.put("af", "beginnen");
        source.put("th", "เริ่มต้น");
        source.put("vi", "Bắt đầu");
        source.put("it", "iniziare");
        source.put("ms", "Mulakan");
        source.put("tr", "başlamak");
        return source.containsKey(lang) ? source.get(lang) : startMsg;
    }

    /**
     * Unlike the other phrase methods, this one has no early English return, so "en" is resolved
     * through the map to "Got it!", which is the same text as the fallback.
     */
    public String matchGotItLang() {
        String currLang = TaskTools.getSystemLang();
        String lang = currLang.toLowerCase();
        HashMap<String, String> source = new HashMap<>(19);
        source.put("en", "Got it!");
        source.put("de", "Kenne es!");
        source.put("es", "Lo sabes!");
        source.put("fr", "Le savoir!");
        source.put("in", "Tahu itu!");
        source.put("ja", "それを知る!");
        source.put("ko", "그것을 아십시오!");
        source.put("pt", "Conheça!");
        source.put("ru", "Знать это!");
        source.put("zh", "知道了！");
        source.put("tw", "知道了！");
        source.put("hi", "समझ गया!");
        source.put("ar", "غوت إيت!");
        source.put("af", "Heb het!");
        source.put("th", "เข้าใจแล้ว!");
        source.put("vi", "Got it!");
        source.put("it", "Capito!");
        source.put("ms", "Got it!");
        source.put("tr", "Anladım!");
        // The fallback literal repeats the "en" entry, so both known-English and unknown codes
        // return identical text.
        return source.containsKey(lang) ? source.get(lang) : "Got it!";
    }

    /**
     * Returns the congratulation text. The variable name startMsg is reused here, but it holds
     * this method's English phrase.
     */
    public String matchCongratulationLang() {
        String startMsg = "Congratulations!";
        String currLang = TaskTools.getSystemLang();
        String lang = currLang.toLowerCase();
        if (lang.equals("en")) {
            return startMsg;
        }
        HashMap<String, String> source = new HashMap<>(19);
        source.put("en", startMsg);
        source.put("de", "Herzlichen Glückwunsch!");
        source.put("es", "Felicidades!");
        source.put("fr", "Félicitations!");
        source.put("in", "Selamat!");
        source.put("ja", "おめでとう！");
        source.put("ko", "축하해!");
        source.put("pt", "Parabéns!");
        source.put("ru", "Поздравляем!");
        source.put("zh", "恭喜你！");
        source.put("tw", "恭喜你！");
        source.put("hi", "बधाई!");
        source.put("ar", "تهانينا!");
        source.put("af", "Gefeliciteerd!");
        source.put("th", "ขอแสดงความยินดี!");
        source.put("vi", "Xin chúc mừng!");
        source.put("it", "Complimenti!");
        source.put("ms", "Tahniah!");
        source.put("tr", "Tebrikler!");
        return source.containsKey(lang) ? source.get(lang) : startMsg;
    }

    /**
     * Returns the "Earn rewards" label, built and resolved the same way as the methods above.
     */
    public String matchEarnRewardsLang() {
        String startMsg = "Earn rewards";
        String currLang = TaskTools.getSystemLang();
        String lang = currLang.toLowerCase();
        if (lang.equals("en")) {
            return startMsg;
        }
        HashMap<String, String> source = new HashMap<>(19);
        source.put("en", startMsg);
        source.put("de", "Belohnt werden");
        source.put("es", "Ser recompensado");
        source.put("fr", "Soyez récompensé");
        source.put("in", "Mendapatkan imbalan");
        source.put("ja", "報酬を受ける");
        source.put("ko", "보상 받기");
        source.put("pt", "Seja recompensado");
        source.put("ru", "Получить вознаграждение");
        source.put("zh", "获得奖励");
        source.put("tw", "獲得獎勵");
        source.put("hi", "पुरस्कार प्राप्त करें");
        source.put("ar", "الحصول على مكافأة");
        source.put("af", "Wordt beloond");
        source.put("th", "รับรางวัล");
        source.put("vi", "Được khen thưởng");
        source.put("it", "Ricevi premiato");
        source.put("ms", "Dapatkan ganjaran");
        source.put("tr", "Ödüllendirilin");
        return source.containsKey(lang) ? source.get(lang) : startMsg;
    }

    /**
     * For "en" the early return gives startMsg, which ends in "!", so the map's "en" entry
     * (without "!") is not used on that path. Unknown codes also get startMsg.
     */
    public String matchCopyMsgLang() {
        String startMsg = "Copy successful!";
        String currLang = TaskTools.getSystemLang();
        String lang = currLang.toLowerCase();
        if (lang.equals("en")) {
            return startMsg;
        }
        HashMap<String, String> source = new HashMap<>(19);
        source.put("en", "Copy successful");
        source.put("de", "Kopieren erfolgreich");
        source.put("es", "Copiar con éxito");
        source.put("fr", "Copie réussie");
        source.put("in", "Salin berhasil");
        source.put("ja", "コピー成功");
        source.put("ko", "복사 성공");
        source.put("pt", "Copiar bem sucedido");
        source.put("ru", "Копировать успешно");
        source.put("zh", "复制成功");
        source.put("tw", "複製成功");
        source.put("hi", "सफलतापूर्वक कॉपी करें");
        source.put("ar", "نسخ بنجاح");
        source.put("af", "Kopieer succesvol");
        source.put("th", "คัดลอกเรียบร้อยแล้ว");
        source.put("vi", "Sao chép thành công");
        source.put("it", "Copia con successo");
        source.put("ms", "Salin dengan jayanya");
        source.put("tr", "Başarıyla kopyala");
        return source.containsKey(lang) ? source.get(lang) : startMsg;
    }

    /**
     * Returns the "Detail" header text. Several languages map to the same spelling as English,
     * which makes no difference to the lookup.
     */
    public String matchHeadDetailLang() {
        String startMsg = "Detail";
        String currLang = TaskTools.getSystemLang();
        String lang = currLang.toLowerCase();
        if (lang.equals("en")) {
            return startMsg;
        }
        HashMap<String, String> source = new HashMap<>(19);
        source.put("en", "Detail");
        source.put("de", "Detail");
        source.put("es", "Detalle");
        source.put("fr", "Détail");
        source.put("in", "Detail");
        source.put("ja", "詳細");
        source.put("ko", "세부 묘사");
        source.put("pt", "Detalhe");
        source.put("ru", "подробность");
        source.put("zh", "详情");
        source.put("tw", "詳情");
        source.put("hi", "विस्तार");
        source.put("ar", "التفاصيل");
        source.put("af", "detail");
        source.put("th", "รายละเอียด");
        source.put("vi", "Chi tiết");
        source.put("it", "dettaglio");
        source.put("ms", "Butiran");
        source.put("tr", "detay");
        return source.containsKey(lang) ? source.get(lang) : startMsg;
    }

    /**
     * Returns the short "Copy" action label, with the same lowercase match and English fallback.
     */
    public String matchCopyLang() {
        String startMsg = "Copy";
        String currLang = TaskTools.getSystemLang();
        String lang = currLang.toLowerCase();
        if (lang.equals("en")) {
            return startMsg;
        }
        HashMap<String, String> source = new HashMap<>(19);
        source.put("en", "Copy");
        source.put("de", "Kopieren");
        source.put("es", "Dupdo");
        source.put("fr", "Copie");
        source.put("in", "Salinan");
        source.put("ja", "コピー");
        source.put("ko", "부");
        source.put("pt", "cópia de");
        source.put("ru", "копия");
        source.put("zh", "复制");
        source.put("tw", "複製");
        source.put("hi", "प्रतिलिपि");
        source.put("ar", "نسخة");
        source.put("af", "exemplaar");
        source.put("th", "สำเนา");
        source.put("vi", "Sao chép");
        source.put("it", "copia");
        source.put("ms", "Salin");
        source.put("tr", "kopya");
        return source.containsKey(lang) ? source.get(lang) : startMsg;
    }

    /**
     * Returns the task screen title text. As in the other methods, only the exact lowercase code
     * selects a translation.
     */
    public String matchTaskTitleLang() {
        String startMsg = "Earn your Reward!";
        String currLang = TaskTools.getSystemLang();
        String lang = currLang.toLowerCase();
        if (lang.equals("en")) {
            return startMsg;
        }
        HashMap<String, String> source = new HashMap<>(19);
        source.put("en", "Earn your Reward!");
        source.put("de", "Verdiene deine Belohnung!");
        source.put("es", "Gane su recompensa!");
        source.put("fr", "Gagnez votre récompense!");
        source.put("in", "Dapatkan Reward Anda!");
        source.put("ja", "あなたの報酬を稼ぐ!");
        source.put("ko", "보상을 받으십시오.!");
        source.put("pt", "Ganhe sua recompensa!");
        source.put("ru", "Зарабатывайте награды!");
        source.put("zh", "赚取奖励！");
        source.put("tw", "賺取獎勵！");
        source.put("hi", "कमाएँ पुरस्कार！");
        source.put("ar", "كسب المكافآت!");
        source.put("af", "Verdien beloningen!");
        source.put("th", "รับรางวัล!");
        source.put("vi", "Kiếm được phần thưởng!");
        source.put("it", "Guadagna premi!");
        source.put("ms", "Dapatkan ganjaran!");
        source.put("tr", "Ödüllerinizi kazanın!");
        return source.containsKey(lang) ? source.get(lang) : startMsg;
    }

    /**
     * Returns the "refresh" label. This method and the two after it pick the result by
     * non-emptiness rather than by key presence.
     */
    public String matchRefreshLangMsg() {
        String startMsg = "refresh";
        String currLang = TaskTools.getSystemLang();
        String lang = currLang.toLowerCase();
        if (lang.equals("en")) {
            return startMsg;
        }
        HashMap<String, String> source = new HashMap<>(19);
        source.put("en", "refresh");
        source.put("de", "Aktualisieren");
        source.put("es", "Actualizar");
        source.put("fr", "Actualiser");
        source.put("in", "Segarkan");
        source.put("ja", "リフレッシュ");
        source.put("ko", "새로 고침");
        source.put("pt", "Atualizar");
        source.put("ru", "обновление");
        source.put("zh", "刷新");
        source.put("tw", "刷新");
        source.put("hi", "ताज़ा करना");
        source.put("ar", "تحديث");
        source.put("af", "verversen");
        source.put("th", "รีเฟรช");
        source.put("vi", "Làm mới");
        source.put("it", "rinfrescare");
        source.put("ms", "Muat semula");
        source.put("tr", "Yenile");
        // isEmpty(get) falls back both when the key is missing and when it maps to an empty
        // string. Every stored value here is non-empty, so the result matches the containsKey form
        // used above, at the cost of a second get.
        return !TextUtils.isEmpty(source.get(lang)) ? source.get(lang) : startMsg;
    }

    /**
     * Returns the "copy Link" label, using the same non-empty test as the previous method to
     * choose between the translation and English.
     */
    public String matchCopyLinkLangMsg() {
        String startMsg = "copy Link";
        String currLang = TaskTools.getSystemLang();
        String lang = currLang.toLowerCase();
        if (lang.equals("en")) {
            return startMsg;
        }
        HashMap<String, String> source = new HashMap<>(19);
        source.put("en", "copy Link");
        source.put("de", "Kopieren Sie den Link");
        source.put("es", "Copia el enlace");
        source.put("fr", "Copiez le lien");
        source.put("in", "Salin linknya");
        source.put("ja", "リンクをコピーする");
        source.put("ko", "링크 복사");
        source.put("pt", "Copie o link");
        source.put("ru", "Скопировать ссылку");
        source.put("zh", "复制链接");
        source.put("tw", "複製鏈接");
        source.put("hi", "लिंक कॉपी करें");
        source.put("ar", "انسخ الرابط");
        source.put("af", "Kopieer de link");
        source.put("th", "คัดลอกลิงก์");
        source.put("vi", "Sao chép liên kết");
        source.put("it", "Copia il link");
        source.put("ms", "Salin pautan");
        source.put("tr", "Bağlantıyı kopyala");
        // For a listed code such as "ms", the stored text is returned. For an unlisted code, get
        // returns null, isEmpty is true, and startMsg is returned.
        return !TextUtils.isEmpty(source.get(lang)) ? source.get(lang) : startMsg;
    }

    /**
     * Returns the label for opening a page in the browser, with the English text as both the early
     * "en" result and the fallback.
     */
    public String matchOpenByBrowserLangMsg() {
        String startMsg = "Open the browser";
        String currLang = TaskTools.getSystemLang();
        String lang = currLang.toLowerCase();
        if (lang.equals("en")) {
            return startMsg;
        }
        HashMap<String, String> source = new HashMap<>(19);
        source.put("en", "Open the browser");
        source.put("de", "Öffne den Browser");
        source.put("es", "Abra el navegador");
        source.put("fr", "Ouvrez le navigateur");
        source.put("in", "Buka browser");
        source.put("ja", "ブラウザを開く");
        source.put("ko", "브라우저 열기");
        source.put("pt", "Abra o navegador");
        source.put("ru", "Открыть браузер");
        source.put("zh", "打开浏览器");
        source.put("tw", "打開瀏覽器");
        source.put("hi", "ब्राउज़र खोलें");
        source.put("ar", "افتح المتصفح");
        source.put("af", "Open de browser");
        source.put("th", "เปิดเบราเซอร์");
        source.put("vi", "Mở trình duyệt");
        source.put("it", "Apri il browser");
        source.put("ms", "Buka penyemak imbas");
        source.put("tr", "Tarayıcıyı aç");
        // The same non-empty check as above, so any code without a stored translation yields "Open
        // the browser".
        return !TextUtils.isEmpty(source.get(lang)) ? source.get(lang) : startMsg;
    }
}
