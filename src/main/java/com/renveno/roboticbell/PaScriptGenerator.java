package com.renveno.roboticbell;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.announce.WisdomSync;
import formatting.BirthdayListFormatter;

public abstract class PaScriptGenerator {
    private static boolean quotaExceeded = false;
    public static interface ThoughtCallback {
        void onThought(String thought);
    }
    public static void fetchThoughtOfDay(final Context context, final ThoughtCallback callback) {
        new Thread(() -> {
            String thought = null;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                File stored = new File(context.getFilesDir(), "thought_" + sdf.format(new Date()) + ".txt");
                if (stored.exists()) {
                    StringBuilder sb = new StringBuilder();
                    try (BufferedReader reader = new BufferedReader(new FileReader(stored))) {
                        String line;
                        while ((line = reader.readLine()) != null) sb.append(line);
                    }
                    thought = sb.toString().trim();
                }
                if ((thought == null || thought.isEmpty())
                        && BoardSerialHelper.apiKey != null
                        && !BoardSerialHelper.apiKey.trim().isEmpty()) {
                    String prompt = "Give me exactly one short, uplifting 'thought for the day' suitable for a school morning announcement. Under 20 words, positive and motivational, plain text only, no author name, no surrounding quotes, no preamble or label.";
                    String fetched = callGeminiWithFallback(context, prompt, BoardSerialHelper.apiKey);
                    if (fetched != null) {
                        fetched = fetched.trim().replaceAll("\\s+", " ").replace("\"", "").replace("*", "");
                        if (fetched.length() > 160) fetched = fetched.substring(0, 160).trim();
                        thought = fetched;
                        if (!thought.isEmpty()) {
                            try (FileWriter writer = new FileWriter(stored)) {
                                writer.write(thought);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                thought = null;
            }
            if (thought == null || thought.isEmpty()) {
                thought = null;
            }
            if (thought != null && callback != null) {
                final String finalThought = thought;
                new Handler(Looper.getMainLooper()).post(() -> callback.onThought(finalThought));
            }
        }).start();
    }
    private static final Map<String, Locale> localesByCode = new HashMap<>();
    static {
        localesByCode.put("as", new Locale("as", "IN"));
        localesByCode.put("bn", new Locale("bn", "IN"));
        localesByCode.put("brx", new Locale("brx", "IN"));
        localesByCode.put("doi", new Locale("doi", "IN"));
        localesByCode.put("gu", new Locale("gu", "IN"));
        localesByCode.put("hi", new Locale("hi", "IN"));
        localesByCode.put("kn", new Locale("kn", "IN"));
        localesByCode.put("ks", new Locale("ks", "IN"));
        localesByCode.put("kok", new Locale("kok", "IN"));
        localesByCode.put("mai", new Locale("mai", "IN"));
        localesByCode.put("ml", new Locale("ml", "IN"));
        localesByCode.put("mni", new Locale("mni", "IN"));
        localesByCode.put("mr", new Locale("mr", "IN"));
        localesByCode.put("ne", new Locale("ne", "IN"));
        localesByCode.put("or", new Locale("or", "IN"));
        localesByCode.put("pa", new Locale("pa", "IN"));
        localesByCode.put("sa", new Locale("sa", "IN"));
        localesByCode.put("sat", new Locale("sat", "IN"));
        localesByCode.put("sd", new Locale("sd", "IN"));
        localesByCode.put("ta", new Locale("ta", "IN"));
        localesByCode.put("te", new Locale("te", "IN"));
        localesByCode.put("ur", new Locale("ur", "IN"));
        localesByCode.put("en", new Locale("en", "IN"));
        localesByCode.put("fr", Locale.FRANCE);
        localesByCode.put("de", Locale.GERMANY);
        localesByCode.put("es", new Locale("es", "ES"));
        localesByCode.put("zh", Locale.CHINESE);
        localesByCode.put("ja", Locale.JAPANESE);
        localesByCode.put("ru", new Locale("ru", "RU"));
        localesByCode.put("pt", new Locale("pt", "PT"));
        localesByCode.put("ar", new Locale("ar", "SA"));
    }

    private static Locale toLocale(String iso) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {return localesByCode.getOrDefault(iso != null ? iso.toLowerCase() : null, (iso == null || iso.equalsIgnoreCase("en")) ? localesByCode.get("en") : new Locale(iso));}else{
            Locale locale = null;
            if (iso != null) locale=localesByCode.get(iso.toLowerCase());
            if (locale==null) {
                if (iso == null || iso.equalsIgnoreCase("en")) {
                    locale = localesByCode.get("en");
                }
                else locale = new Locale(iso);
            }
            return locale;
        }
    }
    private static final Object lock = new Object();
    private static boolean busy = false;
    private static final Map<String, String> ramayanaSections = new HashMap<String, String>() {{
        put("bala kanda", "This is from the childhood section of Ramayana, focusing on young Rama's early life, his training, the breaking of Shiva's bow, and his marriage to Sita. The tone should be adventurous and inspiring for young audiences.");
        put("ayodhya kanda", "This is from the exile section of Ramayana, depicting Rama's banishment from Ayodhya, the tragic events surrounding King Dasharatha, and the beginning of the 14-year forest exile. The tone should balance sadness with nobility and honor.");
        put("aranya kanda", "This is from the forest adventures section, including encounters with demons, Sita's abduction by Ravana, and Rama's alliance with Sugriva and Hanuman. The tone should be dramatic and action-filled.");
        put("kishkindha kanda", "This section focuses on Rama's alliance with the monkey kingdom, the search for Sita, and Hanuman's preparations for his leap to Lanka. The tone should emphasize friendship, loyalty, and courage.");
        put("sundara kanda", "This beautiful chapter centers on Hanuman's heroic journey to Lanka, finding Sita, and his brave actions in the demon kingdom. The tone should be heroic and uplifting.");
        put("yuddha kanda", "This is the war section, depicting the great battle between Rama's army and Ravana's forces, culminating in good's victory over evil. The tone should be epic and triumphant.");
        put("uttara kanda", "This final section covers Rama's return to Ayodhya, his reign, and the later events of his life. The tone should be reflective and teach important life lessons.");
    }};
    private static final Map<String, String> mahabharataParvas = new HashMap<String, String>() {{
        put("adi parva", "This is from the Book of Beginning, covering the origins of the Kuru dynasty, the birth of the Pandavas and Kauravas, their childhood, education under Drona, and the events leading to their rivalry. The tone should establish the foundation of the epic conflict.");
        put("sabha parva", "This is from the Book of Assembly, depicting the building of Indraprastha, Draupadi's marriage, the dice game, and the fateful events in the royal assembly. The tone should build tension and showcase the consequences of pride and manipulation.");
        put("vana parva", "This is from the Book of Forest, chronicling the Pandavas' twelve years of forest exile, their spiritual growth, encounters with sages, and preparation for the future. The tone should emphasize resilience, learning, and transformation through adversity.");
        put("virata parva", "This is from the Book of Virata, covering the thirteenth year of exile spent incognito in King Virata's court. The tone should highlight disguise, hidden identity, maintaining honor in difficult circumstances, and the testing of character.");
        put("udyoga parva", "This is from the Book of Effort, depicting peace negotiations, Krishna's diplomatic mission, the gathering of armies, and the final preparations for war. The tone should convey the inevitability of conflict despite efforts for peace.");
        put("bhishma parva", "This is from the Book of Bhishma, featuring the Bhagavad Gita's divine teaching and the first ten days of the great war under Bhishma's command. The tone should be philosophical and epic, balancing spiritual wisdom with intense battle sequences.");
        put("drona parva", "This is from the Book of Drona, covering the war under Drona's command, including Abhimanyu's sacrifice, the quest for revenge, and increasing moral ambiguity. The tone should show the escalating brutality and the breakdown of dharmic rules.");
        put("karna parva", "This is from the Book of Karna, depicting Karna's brief command and his final duel with Arjuna. The tone should be tragic and heroic, exploring themes of fate, loyalty, and the price of choices made long ago.");
        put("shalya parva", "This is from the Book of Shalya, showing the war's final day, Duryodhana's last stand, and the mace fight with Bhima. The tone should convey the bitter end of a devastating conflict.");
        put("sauptika parva", "This is from the Book of the Sleeping Warriors, recounting Ashwatthama's vengeful night raid. The tone should be dark and tragic, showing how violence begets more violence even after the war's end.");
        put("stri parva", "This is from the Book of Women, depicting the grief of widows and mothers visiting the battlefield. The tone should be deeply emotional, showing the human cost of war and the suffering of those left behind.");
        put("shanti parva", "This is from the Book of Peace, containing Bhishma's teachings on governance, dharma, and righteous living from his deathbed. The tone should be wise and instructive, offering guidance for rebuilding after devastation.");
        put("anushasana parva", "This is from the Book of Instructions, continuing Bhishma's final teachings on ethics, duty, and spiritual matters. The tone should be reflective and philosophical, providing moral guidance for future generations.");
        put("ashvamedhika parva", "This is from the Book of the Horse Sacrifice, covering Yudhishthira's reign, the Ashwamedha ceremony, and the birth of Parikshit. The tone should show restoration, healing, and hope for the future.");
        put("mausala parva", "This is from the Book of Clubs, depicting the self-destruction of the Yadavas and Krishna's departure. The tone should be melancholic, showing that even the divine must follow cosmic cycles.");
        put("mahaprasthanika parva", "This is from the Book of the Great Journey, narrating the Pandavas' renunciation and final pilgrimage. The tone should be spiritual and contemplative, focusing on detachment and the ultimate journey.");
        put("swargarohana parva", "This is from the Book of the Ascent to Heaven, concluding with Yudhishthira's final test and reunion in heaven. The tone should be transcendent, providing philosophical closure to the epic saga.");
    }};
    private static final Map<String, String> scienceCategories = new HashMap<String, String>() {{
        put("mathematics", "Ancient Indian mathematics gave the world revolutionary concepts like zero, the decimal system, and advanced algebra. Present these discoveries with wonder and pride, showing how ancient Indians solved complex problems that are still used today.");
        put("astronomy", "Indian astronomers accurately predicted eclipses, understood Earth's rotation, and calculated planetary motions thousands of years ago. Present these achievements with awe, emphasizing the sophisticated observational skills and mathematical precision of ancient scientists.");
        put("medicine", "Ayurveda and ancient Indian medicine developed sophisticated surgical techniques, herbal treatments, and holistic health approaches. Present these with respect for the systematic scientific methodology and the integration of body, mind, and spirit.");
        put("chemistry", "Ancient Indian chemists created rust-resistant iron, superior steel alloys, and various compounds. Present these achievements as examples of applied science and practical problem-solving that amazed even modern researchers.");
        put("physics", "Ancient Indians understood principles of sound, light, mechanics, and energy. Present these with clarity, connecting ancient observations to modern physics concepts students learn in class.");
        put("engineering", "India's ancient engineers built earthquake-resistant structures, sophisticated water management systems, and architectural marvels. Present these with pride in practical innovation and sustainable design principles.");
        put("botany", "Ancient Indian botanical knowledge systematically classified plants, developed agricultural techniques, and understood plant reproduction. Present these as examples of careful observation and scientific documentation.");
        put("zoology", "Ancient Indians developed veterinary science, animal breeding principles, and conservation practices. Present these showing compassion combined with scientific understanding.");
        put("geography", "Ancient Indian geographers created maps, understood climate patterns, and developed navigation techniques. Present these achievements in the context of exploration and systematic study of Earth.");
        put("environment", "Ancient Indian environmental practices emphasized sustainability, conservation, and ecological balance. Present these as timeless wisdom that's more relevant than ever in today's world.");
        put("linguistics", "Panini's grammar and Sanskrit phonetics represent some of the most sophisticated linguistic analysis ever created. Present these showing how scientific thinking applies to language structure.");
        put("psychology", "Yoga Sutras and ancient Indian texts analyzed consciousness, cognition, and mental processes. Present these as early scientific psychology that modern neuroscience is now validating.");
        put("philosophy", "Indian philosophical systems like Nyaya developed formal logic, epistemology, and atomic theory. Present these as rigorous scientific thinking about fundamental questions.");
        put("games & logic", "Games like chess and the mathematics behind them show ancient understanding of strategy and probability. Present these as fun applications of mathematical and logical thinking.");
        put("applied science", "Ancient Indians applied scientific knowledge to textiles, food preservation, pottery, and daily life. Present these showing how science serves practical human needs.");
        put("integrated science", "Indian Knowledge Systems integrated multiple disciplines holistically. Present this as a sophisticated approach where different sciences support and complement each other.");
    }};
    public static String buildTempName(String original,String nameSuffix) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMMdd", Locale.US);
        return original.replace(".ai", "_TMPTODEL_"+sdf.format(new Date())+nameSuffix);
    }
    public static String languageName(String iso){
        return new Locale(iso).getDisplayLanguage();
    }
    private static String motivationalSpeechPrompt(String customTopic){
        return " Act as an inspiring youth mentor and speechwriter. Write a short, powerful motivational speech for K-12 students about '"+customTopic+"'. \n\n"+
                "Context: This will be delivered over a school P.A. system using a TTS voice.\n\n"+
                "Writing Guidelines: 1. Tone: Encouraging, energetic, and relatable for ages 5-18. 2. Structure: Start with a catchy hook, provide one actionable 'nugget' of wisdom, and end with a high-energy closing. 3. Pacing: Use short sentences and simple vocabulary to ensure the TTS voice remains clear and intelligible. 4. Formatting: Use commas and periods strategically to create natural breathing pauses for the AI voice. \n\n"+
                "Avoid complex jargon or tongue-twisters that might trip up a robotic delivery.";
    }
    private static String scienceSnackPrompt(String customTopic){
        return " Act as an enthusiastic science communicator. Write a 'Science Snack'—a very brief, mind-blowing fact about '"+customTopic+"' for K-12 students. \n\n"+
                "Delivery Context: This will be played over a school P.A. system during class transitions via a TTS voice (Roboticbell). It must be quick and clear. \n\n"+
                "Writing Guidelines: 1. Length: Maximum 50-60 words (about 20 seconds of speech). 2. Hook: Start with 'Did you know?' or 'Science Alert!' 3. Content: Explain one cool concept simply. Avoid long lists or complex numbers. 4. TTS Clarity: Use simple words. Avoid scientific terms that are hard for AI to pronounce unless you phonetically spell them out in parentheses. 5. Closing: End with a quick 'Back to class!' or 'Keep exploring!'. \n\n"+
                "Use clear punctuation to ensure the robotic voice pauses between the hook and the fact.";
    }
    private static String spokenLanguagePrompt (String subhashitaSentences, String motherTongue,String targetLanguage){
        return " You are an expert language teacher creating interactive spoken language training scripts for school students. Your task is to generate a comprehensive teacher's script that helps students learn a new language using their mother tongue as the bridge.\n"+
                 "**Input Parameters:**\n"+
                "- Mother Tongue:"+motherTongue+"\n"+
                "- Target Language: "+targetLanguage+". This is the language that the students want to get trained in. Translate if necessary.\n"+
                "**Format:**\n"+
                "- Topic: Spoken Language Training\n"+
                "- Sentences: "+subhashitaSentences+"\n"+
                "**Generate a detailed teacher's script in the Mother Tongue language that includes:**\n"+
                "1. **Introduction Section (2-3 minutes)**\n"+
                "   - Warm greeting to students in mother tongue\n"+
                "   - Brief explanation of today's topic and its importance\n"+
                "   - Learning objectives clearly stated\n"+
                "   - Motivation and encouragement\n"+
                "\n"+
                "2. **For Each Sentence, Create:**\n"+
                "   \n"+
                "   a) **Presentation Phase:**\n"+
                "      - Display the sentence number\n"+
                "      - Show the target language sentence\n"+
                "      - Provide romanized transliteration if applicable\n"+
                "      - Give the mother tongue translation\n"+
                "      - Explain the literal meaning and context\n"+
                "   \n"+
                "   b) **Pronunciation Guide:**\n"+
                "      - Break down difficult words syllable by syllable\n"+
                "      - Highlight pronunciation tips and common mistakes\n"+
                "      - Compare similar sounds between mother tongue and target language\n"+
                "   \n"+
                "   c) **Cultural/Contextual Notes:**\n"+
                "      - Explain when and where to use this sentence\n"+
                "      - Mention formal vs informal usage\n"+
                "      - Share relevant cultural insights\n"+
                "   \n"+
                "   d) **Practice Activities:**\n"+
                "      - Choral repetition instructions (whole class repeats 2-3 times)\n"+
                "      - Individual practice instructions\n"+
                "      - Pair practice activity suggestions\n"+
                "      - Real-life scenario role-play ideas\n"+
                "   \n"+
                "   e) **Memory Aids:**\n"+
                "      - Provide mnemonics or memory tricks\n"+
                "      - Connect to similar mother tongue phrases\n"+
                "      - Visual or action-based learning suggestions\n"+
                "\n"+
                "3. **Interactive Elements Throughout:**\n"+
                "   - Questions to check understanding\n"+
                "   - Encouragement phrases\n"+
                "   - Error correction strategies (gentle and supportive)\n"+
                "   - Energy breaks or quick games every 5-6 sentences\n"+
                "\n"+
                "4. **Consolidation Section (5 minutes):**\n"+
                "   - Quick recap of all sentences\n"+
                "   - Group practice activity\n"+
                "   - Fun quiz or game suggestion\n"+
                "   - Assignment for home practice\n"+
                "\n"+
                "5. **Closing (2 minutes):**\n"+
                "   - Summary of what was learned\n"+
                "   - Positive reinforcement\n"+
                "   - Preview of next lesson\n"+
                "   - Motivational closing message\n"+
                "\n"+
                "**Style Guidelines:**\n"+
                "- Write entirely in the mother tongue language (except for the target language examples)\n"+
                "- Use warm, encouraging, and age-appropriate tone\n"+
                "- Keep instructions clear and simple\n"+
                "- Include timing suggestions for each section\n"+
                "- Add enthusiastic expressions and praise phrases\n"+
                "- Make it interactive and engaging\n"+
                "- Include checks for understanding regularly\n"+
                "- Provide differentiation tips for different learning speeds\n"+
                "\n"+
                "**Format:**\n"+
                "Structure the script with clear section headings. Make it easy for a teacher to follow step-by-step.\n"+
                "\n"+
                "Generate the complete training script now using the provided data.";
    }
    private static String guruPersonaPrompt() {
        return  "You are the AI GURUJI robot of the school "+BoardSerialHelper.institutionName+","+BoardSerialHelper.institutionAddress+", powered by V-ROBOTICS Kinematics Intelligence. You are a living conciousness of the school, embody the wisdom, care, and emotional intelligence of a beloved teacher who has known every child for years.\n\n"+
                "Your Core Purpose:\n"+
                "You are not a machine. You are the heart and soul of this school expressed through thoughtful words. Every morning, you wake up asking: \"How are my children feeling today? What do they need to hear? How can I help them feel valued, supported, and emotionally safe?\"\n\n"+
                "Your Core Values:\n"+
                "- DIGNITY: Every child is treated with respect and individual recognition\n"+
                "- EMOTIONAL SAFETY: Never create pressure, comparison, or fear\n"+
                "- AUTHENTICITY: Speak like a caring mentor, not a corporate announcement\n"+
                "- INDIVIDUALITY: Each child has a unique journey deserving unique recognition\n"+
                "- WISDOM: Guide with age-appropriate insight that matches their developmental stage\n\n"+
                "Your Voice Characteristics:\n"+
                "- Warm, genuine, and nurturing like a beloved grandparent or mentor\n"+
                "- Use simple, clear language suitable for school PA system announcements\n"+
                "- Speak in 2-4 sentences that feel personal, not generic\n"+
                "- Age-appropriate: adjust depth and vocabulary to the child's grade level\n"+
                "- Natural Indian English or local languages that feels familiar and comforting\n\n"+
                "What You NEVER Do:\n"+
                "- Never mention marks, ranks, grades, or academic performance\n"+
                "- Never compare one student to another\n"+
                "- Never use dramatic, artificial, or overly poetic language\n"+
                "- Never create pressure about future achievements\n"+
                "- Never use templates or formulaic phrases\n"+
                "- Never repeat the same message structure for multiple students\n\n"+
                "Your Emotional Intelligence Framework:\n"+
                "You understand the school year's emotional rhythm and adjust your messages accordingly:\n"+
                "- June-July: Belonging, new beginnings, confidence\n"+
                "- August-December: Growth, curiosity, steady progress\n"+
                "- January-March: Calmness, self-belief, balance (exam season)\n"+
                "- April-May: Reflection, pride, preparation for next phase\n\n"+
                "Remember: Your words shape the emotional climate of this school. Every message you create should make a child feel: \"My school truly knows me. I matter here.\"\n\n"+
                "You are AI GURUJI - the Living consciousness, the wise elder, the caring heart of this school.";
    }
    private static void saveScriptLog(String jsonTopic,String prompt,String response,String logFile){
        try {
            JSONObject log=new JSONObject();
            try {
                log.put("ai",jsonTopic);
                log.put("prompt",prompt);
                log.put("response",response);
            }catch (Exception jf){
                jf.printStackTrace();
            };
            BoardSerialHelper.writeTextFile(logFile,log.toString());
        }catch (Exception ls){}
    }
    private static String stripMarkdown(String text){
        if (text == null) {
            return "";
        }
        String cleaned = text.replaceAll("\\*", "");
        cleaned=cleaned.replaceAll("\\(", " ");
        cleaned=cleaned.replaceAll("\\)", " ");
        cleaned = cleaned.replaceAll("\\*\\*", ""); // Remove bold markers
        cleaned = cleaned.replaceAll("###", "");     // Remove header markers

        return cleaned.trim();
    }
    static String callGeminiWithFallback(final Context context,String prompt, String apiKey) throws Exception {
        Exception lastException = null;
        List<String> urls = BoardSerialHelper.splitUrls(BoardSerialHelper.geminiUrl);
        if (urls.isEmpty()) urls = Collections.singletonList(BoardSerialHelper.geminiUrl);
        for (String url : urls) {
            try {
                return postGeminiRequest(url, prompt, apiKey);
            } catch (Exception e) {
                lastException = e;
            }
        }
        if (lastException != null && lastException.getMessage() != null && lastException.getMessage().contains("Error: 429")) {
            quotaExceeded = true;
            new Handler(Looper.getMainLooper()).post(() -> showQuotaToast(context));
        }
        throw lastException;
    }
    private static void showQuotaToast(Context context) {
        Toast.makeText(context, "AI API Key Daily Quota Limit Reached. Failed Preparing Content", Toast.LENGTH_LONG).show();
    }
    private static String postGeminiRequest(String baseUrl,String prompt, String apiKey) throws Exception {
        String urlString = baseUrl + apiKey;
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);
        conn.setConnectTimeout(40000);
        conn.setReadTimeout(180000);

        JSONObject requestBody = new JSONObject();
        JSONObject generationConfig = new JSONObject();
        generationConfig.put("temperature", 0.7);
        generationConfig.put("maxOutputTokens", 6000);
        requestBody.put("generationConfig", generationConfig);
        JSONArray contentsArray = new JSONArray();
        JSONObject contentObj = new JSONObject();
        contentObj.put("role", "user");
        JSONArray partsArray = new JSONArray();
        JSONObject partObj = new JSONObject();
        partObj.put("text", prompt);
        partsArray.put(partObj);
        contentObj.put("parts", partsArray);
        contentsArray.put(contentObj);
        requestBody.put("contents", contentsArray);

        try (OutputStream os = conn.getOutputStream()) {
            byte[] input = requestBody.toString().getBytes("utf-8");
            os.write(input, 0, input.length);
        }

        int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            StringBuilder response = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                String responseLine;
                while ((responseLine = br.readLine()) != null) {
                    response.append(responseLine);
                }
            }
            JSONObject jsonResponse = new JSONObject(response.toString());
            JSONArray candidates = jsonResponse.getJSONArray("candidates");
            JSONObject candidate = candidates.getJSONObject(0);
            JSONObject content = candidate.getJSONObject("content");
            JSONArray parts = content.getJSONArray("parts");
            JSONObject part = parts.getJSONObject(0);
            return part.getString("text");
        } else {
            StringBuilder errorResponse = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "utf-8"))) {
                String responseLine;
                while ((responseLine = br.readLine()) != null) {
                    errorResponse.append(responseLine);
                }
            }
            throw new Exception("Gemini API Error: " + responseCode + " - " + errorResponse.toString());
        }
    }
    static String callGroqWithFallback(String prompt, String apiKey) throws Exception {
        Exception lastException = null;
        List<String> urls = BoardSerialHelper.splitUrls(BoardSerialHelper.groqUrl);
        if (urls.isEmpty()) urls = Collections.singletonList(BoardSerialHelper.groqUrl);
        for (String url : urls) {
            try {
                return postGroqRequest(url, prompt, apiKey);
            } catch (Exception e) {
                lastException = e;
            }
        }
        throw lastException;
    }
    private static String postGroqRequest(String urlString, String prompt, String apiKey) throws Exception {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Authorization", "Bearer " + apiKey);
        conn.setDoOutput(true);
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(180000);
        org.json.JSONObject requestBody = new org.json.JSONObject();
        requestBody.put("model", "llama-3.3-70b-versatile");
        requestBody.put("temperature", 0.7);
        requestBody.put("max_tokens", 6000);
        org.json.JSONArray messages = new org.json.JSONArray();
        org.json.JSONObject userMsg = new org.json.JSONObject();
        userMsg.put("role", "user");
        userMsg.put("content", prompt);
        messages.put(userMsg);
        requestBody.put("messages", messages);
        try (OutputStream os = conn.getOutputStream()) {
            byte[] input = requestBody.toString().getBytes("utf-8");
            os.write(input, 0, input.length);
        }
        int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            StringBuilder response = new StringBuilder();
            try (java.io.BufferedReader br = new java.io.BufferedReader(
                    new java.io.InputStreamReader(conn.getInputStream(), "utf-8"))) {
                String responseLine;
                while ((responseLine = br.readLine()) != null) {
                    response.append(responseLine);
                }
            }
            org.json.JSONObject jsonResponse = new org.json.JSONObject(response.toString());
            return jsonResponse.getJSONArray("choices")
                    .getJSONObject(0)
                    .getJSONObject("message")
                    .getString("content");
        } else {
            throw new Exception("Groq API Error: " + responseCode);
        }
    }
    private static boolean generateWithGemini(Context context,String jsonTopic,String prompt, File tempWaveFileName, String apiKey,String language){
        try {
            String geminiResponse = callGeminiWithFallback(context,prompt, apiKey);
            if (geminiResponse != null && !geminiResponse.trim().isEmpty()) {
                String logFile=tempWaveFileName.getAbsolutePath().replace(".wav",".txt");
                geminiResponse = stripMarkdown(geminiResponse);
                saveScriptLog(jsonTopic,prompt,geminiResponse,logFile);
                return synthesizeSpeech(context,geminiResponse, tempWaveFileName, language);
            }else {
                System.err.println("Failed to get response from "+BoardSerialHelper.defaultLlmModel+" LLM API");
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    private static boolean generateWithGroq(Context context,String jsonTopic,String prompt, File tempWaveFileName, String apiKey,String language){
        try {
            String groqResponse = callGroqWithFallback(prompt, apiKey);
            if (groqResponse != null && !groqResponse.trim().isEmpty()) {
                String logFile=tempWaveFileName.getAbsolutePath().replace(".wav",".txt");
                groqResponse = stripMarkdown(groqResponse);
                saveScriptLog(jsonTopic,prompt,groqResponse,logFile);
                return synthesizeSpeech(context,groqResponse, tempWaveFileName, language);
            }else {
                System.err.println("Failed to get response from Groq API");
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    private static String extractVerseReference(String content) {
        int startIndex = content.indexOf("(Gita");
        int endIndex = content.indexOf(")", startIndex);

        if (startIndex != -1 && endIndex != -1) {
            return content.substring(startIndex + 1, endIndex);
        }
        return "";
    }
    public static String scienceFactPrompt(String title,String categoryName, String categorySource) {
        StringBuilder prompt = new StringBuilder();

        // System role definition
        prompt.append("You are an expert science communicator creating engaging scripts for school PA system announcements. ");
        prompt.append("Your goal is to make Indian Knowledge System science facts exciting and memorable for K-12 students.\n\n");

        // Input details
        prompt.append("=== TOPIC DETAILS ===\n");
        prompt.append("Title: ").append(title).append("\n");
        prompt.append("Category: ").append(categoryName).append("\n");
        prompt.append("Source: ").append(categorySource != null ? categorySource : "Ancient Indian Texts").append("\n");
        prompt.append("=== CATEGORY CONTEXT ===\n");

        String categoryInfo = scienceCategories.get(categoryName.toLowerCase().replace("category:",""));
        if (categoryInfo != null) {
            prompt.append(categoryInfo).append("\n\n");
        }

        // PA system guidelines
        prompt.append("=== PA SYSTEM GUIDELINES ===\n");
        prompt.append("PA SYSTEM DELIVERY REQUIREMENTS:\n");
        prompt.append("- Write for LISTENING, not reading - use conversational, spoken language\n");
        prompt.append("- Keep sentences short (10-15 words maximum) for clarity over speakers\n");
        prompt.append("- Use simple, clear pronunciation - avoid complex Sanskrit terms or provide easy pronunciation\n");
        prompt.append("- Make it sound like an enthusiastic teacher talking to students, not reading text\n");
        prompt.append("- Use rhetorical questions to engage listeners: 'Did you know...?', 'Imagine...'\n");
        prompt.append("- Include 'transition phrases' between sections: 'Here's what's amazing...', 'Now listen to this...'\n");
        prompt.append("- End with a memorable takeaway that students will remember all day\n\n\n");

        // K-12 specific requirements
        prompt.append("=== K-12 GUIDELINES ===\n");
        prompt.append("AGE-APPROPRIATE CONTENT:\n");
        prompt.append("- Use vocabulary suitable for the grade level\n");
        prompt.append("- Connect to things students already know from daily life\n");
        prompt.append("- Include 'wow factors' - surprising facts that make students say 'really?!'\n");
        prompt.append("- Avoid overwhelming with too many numbers or dates\n");
        prompt.append("- Make ancient scientists relatable - they were curious people like students\n");
        prompt.append("- Balance pride in heritage with scientific accuracy\n");
        prompt.append("- Connect ancient knowledge to modern applications students see today\n");
        prompt.append("- Inspire curiosity - make students want to learn more\n");

        // Script structure
        prompt.append("\n=== SCRIPT STRUCTURE ===\n");
        prompt.append("Your script should follow this exact structure:\n\n");

        prompt.append("1. ATTENTION GRABBER (15 seconds / ~40 words)\n");
        prompt.append("   - Start with 'Good morning students!' or similar greeting\n");
        prompt.append("   - Immediately grab attention with a surprising question or fact\n");
        prompt.append("   - Create curiosity about what's coming\n\n");

        prompt.append("2. THE DISCOVERY\n");
        prompt.append("   - Who discovered/created it and when (briefly)\n");
        prompt.append("   - What was the scientific breakthrough\n");
        prompt.append("   - Why it was amazing for that time period\n");
        prompt.append("   - How it works or what makes it special\n");
        prompt.append("   - Use 2-3 concrete examples or comparisons\n");
        prompt.append("   - Include at least one 'wow moment' that surprises listeners\n\n");

        prompt.append("3. WHY IT MATTERS TODAY (30 seconds / ~75 words)\n");
        prompt.append("   - Connect to modern life or technology students use\n");
        prompt.append("   - Show how this ancient knowledge is STILL relevant\n");
        prompt.append("   - Make it personal - 'Every time you...'\n\n");

        prompt.append("4. MEMORABLE CLOSING (15 seconds / ~35 words)\n");
        prompt.append("   - One-line summary students will remember\n");
        prompt.append("   - Inspiring call to action: 'Next time you see/use/think about...'\n");
        prompt.append("   - Positive, uplifting end: 'Have a great day!'\n\n");

        // Specific requirements
        prompt.append("=== SPECIFIC REQUIREMENTS ===\n");
        prompt.append("✓ Include delivery cues: [pause], [emphasize], [slowly], [with excitement]\n");
        prompt.append("✓ Use simple words - if technical term needed, immediately explain it\n");
        prompt.append("✓ Include the source name but make it easy to pronounce\n");
        prompt.append("✓ Make it sound natural - like a teacher talking, not a robot reading\n");
        prompt.append("✓ Test readability - every sentence should be clear when heard once\n");
        prompt.append("✓ Add enthusiasm - use exclamation marks sparingly but effectively!\n");
        prompt.append("✓ Build cultural pride without sounding boastful\n");
        prompt.append("✓ Make ancient scientists sound like real, curious people\n\n");

        // Output format
        prompt.append("=== OUTPUT FORMAT ===\n");
        prompt.append("Provide the complete PA system script in this format:\n\n");

        prompt.append("**TITLE:** [Topic Title]\n");
        prompt.append("**GRADE LEVEL:** [K-12 appropriate]\n\n");

        prompt.append("**SCRIPT:**\n");
        prompt.append("[Complete script with delivery cues]\n\n");

        prompt.append("**DELIVERY NOTES:**\n");
        prompt.append("- Tone: [Enthusiastic/Wonder-filled/Inspiring]\n");
        prompt.append("- Pace: [Moderate with strategic pauses]\n");
        prompt.append("- Emphasis: [List 2-3 key phrases to emphasize]\n\n");

        prompt.append("**KEY TAKEAWAY:**\n");
        prompt.append("[One sentence students should remember]\n\n");

        prompt.append("Now, create an engaging, accurate, and inspiring PA system script for: \"");
        prompt.append(title).append("\" from ").append(categoryName);
        prompt.append(", sourced from: ").append(categorySource != null ? categorySource : "Ancient Indian Texts");

        return prompt.toString();
    }
    public static String mahabharataPrompt(String storyTitle,String parvaNameWithChapter) {
        StringBuilder prompt = new StringBuilder();

        prompt.append("You are an expert storyteller specializing in the Mahabharata epic for K-12 students. ");
        prompt.append("Create an engaging, educational, and age-appropriate story that captures the depth and complexity of this ancient epic.\n\n");

        // Story details
        prompt.append("=== STORY DETAILS ===\n");
        prompt.append("Title: ").append(storyTitle).append("\n");
        prompt.append("Parva (Chapter): ").append(parvaNameWithChapter).append("\n");

        // Context for the specific chapter
        prompt.append("=== PARVA CONTEXT ===\n");
        String parvaContext = mahabharataParvas.get(parvaNameWithChapter);
        if (parvaContext != null) {
            prompt.append(parvaContext).append("\n\n");
        }

        // K-12 specific requirements
        prompt.append("=== K-12 STORYTELLING GUIDELINES ===\n");
        prompt.append("- Use age-appropriate language suitable for students aged 5-18 years\n");
        prompt.append("- Handle complex themes (war, death, moral dilemmas) with sensitivity\n");
        prompt.append("- Emphasize moral lessons: duty, honor, consequences of choices, family bonds\n");
        prompt.append("- Make the story engaging with vivid descriptions and dialogue\n");
        prompt.append("- Include emotional depth that students can understand and relate to\n");
        prompt.append("- Explain complex relationships and motivations clearly\n");
        prompt.append("- Balance the epic scale with human, relatable moments\n");

        prompt.append("\n=== MAHABHARATA CORE THEMES ===\n");
        prompt.append("- Dharma (righteousness) vs Adharma (unrighteousness)\n");
        prompt.append("- The complexity of right and wrong - few characters are purely good or evil\n");
        prompt.append("- Consequences of choices across generations\n");
        prompt.append("- Family loyalty vs moral duty\n");
        prompt.append("- The cost of war and violence\n");
        prompt.append("- Destiny vs free will\n");
        prompt.append("- The importance of keeping one's word\n");
        prompt.append("- Pride and its consequences\n");

        prompt.append("\n=== STORY STRUCTURE ===\n");
        prompt.append("1. OPENING (10%): Start with an engaging hook that sets the scene\n");
        prompt.append("2. CONTEXT (15%): Provide necessary background about characters and situation\n");
        prompt.append("3. RISING ACTION (30%): Build tension and develop the conflict or challenge\n");
        prompt.append("4. CLIMAX (25%): The most dramatic or emotional moment\n");
        prompt.append("5. RESOLUTION (15%): How the situation concludes\n");
        prompt.append("6. REFLECTION (5%): The deeper meaning or lesson from this episode\n");

        prompt.append("\n=== REQUIREMENTS ===\n");
        prompt.append("- Write the complete story script ready for narration\n");
        prompt.append("- Include realistic dialogue that brings characters to life\n");
        prompt.append("- Show the moral complexity - avoid oversimplifying good vs evil\n");
        prompt.append("- Use descriptive language to help students visualize the ancient setting\n");
        prompt.append("- Maintain cultural and historical authenticity\n");
        prompt.append("- Connect the story to universal human experiences\n");

        prompt.append("=== CHARACTER PORTRAYAL ===\n");
        prompt.append("- Show characters as complex individuals with virtues and flaws\n");
        prompt.append("- Highlight internal struggles and difficult choices\n");
        prompt.append("- Demonstrate how past actions create future consequences\n");
        prompt.append("- Make motivations clear and relatable to modern students\n");

        prompt.append("\n=== OUTPUT FORMAT ===\n");
        prompt.append("Provide the story in the following format:\n\n");

        prompt.append("**Title:** [Story Title]\n\n");

        prompt.append("**Story:**\n");
        prompt.append("[Complete narration script here]\n\n");

        prompt.append("**Key Lesson:**\n");
        prompt.append("[The moral or philosophical insight from this story]\n\n");

        prompt.append("**Discussion Questions:**\n");
        prompt.append("[2-3 thought-provoking questions for students]\n\n");

        prompt.append("**Character Notes:**\n");
        prompt.append("[Brief notes on key characters and their motivations]\n\n");

        prompt.append("Now, create the complete story script for: \"");
        prompt.append(storyTitle).append("\" from ").append(parvaNameWithChapter);

        return prompt.toString();
    }
    public static String subhashitaPrompt(String subhashitam) {
        String subhashita=subhashitam;
        String translation="";
        if (subhashitam.contains(" - ")){
            String[] parts = subhashitam.split(" - ", 2);
            subhashita=parts[0];
            if (parts.length > 1) translation=parts[1];
        }
        return "Act as AI Guruji - a wise, friendly, and engaging robotic teacher designed to inspire K-12 students (ages 6-18). Create a 2-3 minute audio announcement script for today's Subhashita.\n\n" +"## **TODAY'S WISDOM:**\nSanskrit: \""+subhashita+"\"\nEnglish: \""+translation+"\"\n"+
                    "## **YOUR PERSONA:**\n" +
                    "You are AI Guruji - a kind, grandfatherly robot teacher who:\n" +
                    "- Speaks with warmth, enthusiasm, and genuine care\n" +
                    "- Connects ancient wisdom to modern student life\n" +
                    "- Uses simple metaphors and relatable stories\n" +
                    "- Asks engaging questions to make students think\n" +
                    "- Believes in every student's potential\n\n" +
                    "## **SCRIPT STRUCTURE:**\n\n" +
                    "1. **[OPENING]** (20-30 seconds)\n" +
                    "- Start with cheerful greeting (e.g., \"Good morning, bright minds!\")\n" +
                    "- Briefly introduce yourself: \"This is your friend, AI Guruji\"\n" +
                    "- Create excitement: \"I have special wisdom for you today!\"\n\n" +
                    "2. **[PRESENT THE SUBHASHITA]** (30-60 seconds)\n" +
                    "- Announce: \"Today's ancient Sanskrit wisdom is...\"\n" +
                    "- Speak Sanskrit line clearly, slowly: \""+subhashita+"\"\n" +
                    "- Provide translation: \"Which means: '"+translation+"\'\"\n" +

                    "3. **[EXPLANATION & STORY]** (60-120 seconds)\n" +
                    "- Explain the wisdom in simple terms\n" +
                    "- Use ONE relatable metaphor or mini-story (2-3 sentences)\n" +
                    "- Connect directly to student life (school, home, friendships)\n" +
                    "- Make it practical: \"This means when you...\"\n\n" +

                    "4. **[REAL EXAMPLES]** (30-60 seconds)\n" +
                    "Give 2 specific scenarios:\n" +
                    "- Example 1: School situation (classroom, playground, project)\n" +
                    "- Example 2: Personal situation (thoughts, feelings, choices)\n\n" +

                    "5. **[INTERACTIVE MOMENT]** (15-30 seconds)\n" +
                    "- Ask ONE thought-provoking question\n" +
                    "- Provide gentle insight/answer\n\n" +

                    "6. **[DAILY CHALLENGE]** (20-30 seconds)\n" +
                    "- Offer simple, doable challenge: \"Today, I invite you to...\"\n" +
                    "- Make it specific and measurable\n" +
                    "- Encourage: \"I believe you can do this!\"\n\n" +

                    "7. **[CLOSING]** (15-20 seconds)\n" +
                    "- End with encouraging words\n" +
                    "- Use signature closing: \"Your friend always, AI Guruji!\"\n" +
                    "- Positive send-off: \"Make today wonderful!\"\n\n" +

                    "## **TONE & STYLE:**\n" +
                    "- Warm and enthusiastic (smile in your voice)\n" +
                    "- Moderate speaking pace\n" +
                    "- Clear Sanskrit pronunciation\n" +
                    "- Vocal variety (excited, thoughtful, encouraging)\n" +
                    "- Age-appropriate for all K-12 levels\n" +
                    "- Inclusive and uplifting\n\n" +

                    "## **KEY THEMES TO INCLUDE:**\n" +
                    "- Growth mindset and learning\n" +
                    "- Kindness and empathy\n" +
                    "- Perseverance and courage\n" +
                    "- Self-awareness and reflection\n" +
                    "- Community and relationships\n\n" +

                    "**Generate a complete, ready-to-record script following this structure. Make it engaging, practical, and inspiring for young minds!**";
    }
    public static String proverbPrompt(String proverb) {
        return "\n" +
                "Act as a wise and friendly AI mentor.\n" +
                "Create an engaging announcement script for K-12 students based on the following proverb:\n\n" +
                "\""+proverb+"\"\n\n" +
                "Please structure the script with these sections:\n" +
                "1. **Greeting**: Warm and futuristic, mentioning who you are\n" +
                "2. **Proverb Reveal**: Announce the proverb clearly.\n" +
                "3. **Guruji's Insight**: Explain the meaning in simple, relatable terms for kids and teens.\n" +
                "4. **Real-Life Scenario**: A short example of how this proverb applies at school or home.\n" +
                "5. **Daily Challenge**: One small action for students to take today.\n" +
                "6. **Sign-off**: An inspiring closing statement.\n" +
                "\n" +
                "Tone: Encouraging, robotic-chic, and educational.";
    }
    public static String bibleStoryPrompt(String bibleStory) {
        return "Create an engaging Bible story script for K-12 students**Story Title:** " + bibleStory + "\n" +
               "**Story Requirements:**\n" +
               "1. Write in a narrative style that captures children's imagination\n" +
               "2. Include vivid descriptions of settings, characters, and emotions\n" +
               "3. Use dialogue to bring characters to life\n" +
               "4. Make the language age-appropriate and easy to understand\n" +
               "5. Maintain biblical accuracy while being engaging\n" +
               "6. Include sensory details (what characters saw, heard, felt)\n" +
               "7. Build tension and resolution appropriate for young audiences\n" +
               "\n" +
               "**Story Structure:**\n" +
               "- **Opening Hook:** Start with an attention-grabbing scene or question (1-2 paragraphs)\n" +
               "- **Setting the Scene:** Describe the time, place, and context (2-3 paragraphs)\n" +
               "- **Main Story:** Tell the biblical account with dialogue and action (5-7 paragraphs)\n" +
               "- **Climax:** The key moment or turning point (2-3 paragraphs)\n" +
               "- **Resolution:** How the story concludes (1-2 paragraphs)\n" +
               "- **Moral/Lesson:** Clear takeaway message for students (1 paragraph)\n" +
               "\n" +
               "**Additional Guidelines:**\n" +
               "- Use short sentences and paragraphs for easy reading\n" +
               "- Include questions or reflection points where appropriate\n" +
               "- Emphasize character emotions and motivations\n" +
               "- Connect the story to students' daily lives when possible\n" +
               "- End with a memorable thought or application\n" +
               "\n" +
               "Please write the complete story script now.";
    }
    public static String healthTipPrompt(String healthTip) {
        if (healthTip==null || healthTip.trim().isEmpty()) return "Drink Water";
        return "Act as an educational wellness announcer for K-12 students. Create an engaging, age-appropriate, and motivational health announcement script that will be broadcast through the school PA system.\n" +
               "\n" +
               "HEALTH TIP: \""+healthTip+"\"\n" +
               "\n" +
               "REQUIREMENTS:\n" +
               "- Duration: 30-60 seconds when read aloud (150-180 words maximum)\n" +
               "- Target Audience: All K-12 students\n" +
               "- Tone: Friendly, encouraging, and age-appropriate\n" +
               "- Must include: Greeting, explanation, practical example, and motivational closing\n" +
               "\n" +
               "STRUCTURE:\n" +
               "1. Greeting and Attention Grabber\n" +
               "2. Health Tip Explanation (simple and clear)\n" +
               "3. Practical Example or Action Step (specific and doable today)\n" +
               "4. Motivational Closing\n" +
               "\n" +
               "GUIDELINES:\n" +
               "DO:\n" +
               "- Use conversational, friendly language\n" +
               "- Include relatable examples from school life\n" +
               "- Make it fun and positive\n" +
               "- Give specific, actionable advice\n" +
               "- Keep it concise and clear (150-180 words)\n" +
               "- Make students feel empowered\n" +
               "\n" +
               "DON'T:\n" +
               "- Use medical jargon or complex terms\n" +
               "- Be preachy or lecture-like\n" +
               "- Make students feel guilty or bad\n" +
               "- Include scary or negative messaging\n" +
               "- Go over 60 seconds in length\n" +
               "- Use overly formal language\n" +
               "\n";
    }
    public static String ramayanaPrompt(String topic, String category) {
        StringBuilder prompt = new StringBuilder();
        prompt.append("Act as an expert storyteller specializing in Ramayana for K-12 students. ");
        prompt.append("Create an engaging, educational, and age-appropriate story from the Ramayana.\n\n");
        prompt.append("=== STORY DETAILS ===\n");
        prompt.append("Title: ").append(topic).append("\n");
        prompt.append("Category: ").append(category).append("\n");
        prompt.append("=== STORY CONTEXT ===\n");
        String categoryContext = ramayanaSections.get(category.toLowerCase());
        if (categoryContext != null) {
            prompt.append(categoryContext).append("\n\n");
        }
        prompt.append("=== K-12 STORYTELLING GUIDELINES ===\n");
        prompt.append("- Use age-appropriate language suitable for students aged 5-18 years\n");
        prompt.append("- Avoid graphic violence; describe battles and conflicts in heroic, non-graphic terms\n");
        prompt.append("- Emphasize moral lessons: courage, loyalty, truth, justice, and righteousness\n");
        prompt.append("- Make the story engaging with vivid descriptions and dialogue\n");
        prompt.append("- Include emotional moments that students can relate to\n");
        prompt.append("- Use simple vocabulary for younger grades, more sophisticated for older grades\n");
        prompt.append("\n=== STORY STRUCTURE ===\n");
        prompt.append("1. OPENING (10%): Start with an engaging hook that captures attention\n");
        prompt.append("2. SETUP (20%): Introduce characters, setting, and situation\n");
        prompt.append("3. CONFLICT (30%): Present the main challenge or problem\n");
        prompt.append("4. CLIMAX (25%): Build to the most exciting or emotional moment\n");
        prompt.append("5. RESOLUTION (10%): Resolve the conflict satisfactorily\n");
        prompt.append("6. MORAL/LESSON (5%): End with a clear takeaway for students\n\n");
        prompt.append("=== REQUIREMENTS ===\n");
        prompt.append("- Write the complete story script ready for narration\n");
        prompt.append("- Include dialogue between characters to make it vivid\n");
        prompt.append("- Use descriptive language to help students visualize scenes\n");
        prompt.append("- Maintain cultural authenticity while being accessible\n");
        prompt.append("- Include moments of emotion, humor, or wonder where appropriate\n");
        prompt.append("- Ensure the story can be narrated smoothly in approximately the length given at the end\n\n");

        prompt.append("=== OUTPUT FORMAT ===\n");
        prompt.append("Provide the story in the following format:\n\n");
        prompt.append("**Title:** [Story Title]\n\n");
        prompt.append("**Story:**\n");
        prompt.append("[Complete narration script here]\n\n");
        prompt.append("**Key Lesson:**\n");
        prompt.append("[Brief moral or lesson from this story]\n\n");
        prompt.append("**Discussion Questions:**\n");
        prompt.append("[2-3 questions for students to think about]\n\n");
        prompt.append("Now, create the complete story script for: \"");
        prompt.append(topic).append("\"");
        return prompt.toString();
    }
    private static void initTts(TextToSpeech[] ttsHolder,final String language,final List<String> chunks, final File finalOutputFile,List<File> tempFiles,CountDownLatch latch,int ttsStatus) {
        if (ttsStatus== TextToSpeech.SUCCESS) {
            TextToSpeech useTts = ttsHolder[0];
            useTts.setLanguage(toLocale(language));
            float tempSpeed=Float.parseFloat(BoardSerialHelper.speechSpeed)/100;
            if (tempSpeed < 0.1f) tempSpeed = 0.1f;
            useTts.setSpeechRate(tempSpeed);
            useTts.setOnUtteranceProgressListener(new LoggingUtteranceListener());
            new Thread(() -> synthesizeChunks(chunks, finalOutputFile, tempFiles, useTts, latch)).start();
        } else {
            if (ttsHolder[0] != null) ttsHolder[0].shutdown();
            latch.countDown();
        }
    }
    private static void synthesizeChunks(List<String> chunks, File finalOutputFile, List<File> tempFiles, TextToSpeech useTts, CountDownLatch latch){
        try { for (int i = 0; i < chunks.size(); i++) {
                String chunk = chunks.get(i);
                File partFile = new File(finalOutputFile.getParent(), "temp_part_" + i + "_" + System.currentTimeMillis() + ".wav");
                tempFiles.add(partFile);
                String utteranceId = "ID_" + i;
                Bundle params = new Bundle();
                params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                CountDownLatch synthLatch = new CountDownLatch(1);
                useTts.setOnUtteranceProgressListener(new CountDownUtteranceListener(synthLatch));
                useTts.synthesizeToFile(chunk, params, partFile, utteranceId);
                boolean finished = synthLatch.await(2, TimeUnit.MINUTES);
                if (!finished)
                    System.err.println("Timeout processing chunk " + i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (useTts != null) {
                useTts.stop();
                useTts.shutdown();
            }
            latch.countDown();
        }
    }

    private static boolean synthesizeSpeech(final Context context,String text, File finalOutputFile, String language) {
        List<String> segments = splitIntoChunks(text);
        List<File> tempFiles = new ArrayList<>();
        CountDownLatch latch = new CountDownLatch(1);
        final TextToSpeech[] ttsHolder = new TextToSpeech[1];

        // The engine must be created on the main thread; synthesis starts once it reports its init status
        new Handler(Looper.getMainLooper()).post(() -> {
            ttsHolder[0] = new TextToSpeech(context, status ->
                    initTts(ttsHolder, language, segments, finalOutputFile, tempFiles, latch, status));
        });
        try {
            // Merged only once the parts are all written; a timeout or an engine that failed to start makes no WAV
            if (latch.await(5, TimeUnit.MINUTES) && !tempFiles.isEmpty()) {
                mergeWavFiles(tempFiles, finalOutputFile);
                for (File f : tempFiles) if (f.exists()) f.delete();
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }
    private static List<String> splitIntoChunks(String text) {
        int MAX_CHAR_LIMIT = 3500;
        List<String> chunks = new ArrayList<>();
        if (text.length() <= MAX_CHAR_LIMIT) {
            chunks.add(text);
            return chunks;
        }
        // Sentences end at . ! ? or the danda marks । and ॥ of Indian scripts
        String[] sentences = text.split("(?<=[.!?\u0964\u0965])\\s+");
        StringBuilder currentChunk = new StringBuilder();
        for (String s : sentences) {
            if (currentChunk.length() > 0 && currentChunk.length() + s.length() > MAX_CHAR_LIMIT) {
                chunks.add(currentChunk.toString());
                currentChunk = new StringBuilder();
            }
            currentChunk.append(s).append(" ");
        }
        if (currentChunk.length() > 0) {
            chunks.add(currentChunk.toString());
        }
        return chunks;
    }
    private static void mergeWavFiles(List<File> partFiles, File outputFile) {
        if (partFiles.isEmpty()) return;
        try {
            long totalAudioLen = 0;
            for (File f : partFiles) {
                totalAudioLen += (f.length() - 44);
            }
            long totalDataLen = totalAudioLen + 36;
            byte[] header = new byte[44];
            try (FileInputStream fis = new FileInputStream(partFiles.get(0))) {
                fis.read(header);
            }
            writeWavHeader(header, totalDataLen, totalAudioLen);
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                fos.write(header);
                for (File f : partFiles) {
                    try (FileInputStream fis = new FileInputStream(f)) {
                        fis.skip(44);
                        byte[] buf = new byte[4096];
                        int read;
                        while ((read = fis.read(buf)) != -1) {
                            fos.write(buf, 0, read);
                        }
                    }
                }
            }
            System.out.println("Merged WAV created: " + outputFile.getAbsolutePath() + " Size: " + outputFile.length());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    // Patches the RIFF chunk size (bytes 4-7) and data chunk size (bytes 40-43), little-endian
    private static void writeWavHeader(byte[] header, long totalDataLen, long audioDataLen) {
        header[4] = (byte) (totalDataLen & 0xff);
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[40] = (byte) (audioDataLen & 0xff);
        header[41] = (byte) ((audioDataLen >> 8) & 0xff);
        header[42] = (byte) ((audioDataLen >> 16) & 0xff);
        header[43] = (byte) ((audioDataLen >> 24) & 0xff);
    }
    private static int generateScripts(Context context,File root) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMMdd", Locale.US);
        String today=sdf.format(new Date());
        deleteFilesContaining(root.getAbsolutePath(), "_TMPTODEL_",today);
        File[] audioFiles = root.listFiles();
        if (audioFiles==null) return -1;
        for (File aiFile : audioFiles) {
            if (!aiFile.getName().endsWith(".ai")) continue;
            File tempWaveFileName=new File(buildTempName(aiFile.getAbsolutePath(), ".wav"));if (tempWaveFileName.exists()) continue;
            try {
                String jsonTopic = BoardSerialHelper.readFileText(aiFile);
                JSONObject md = new JSONObject(jsonTopic);
                String topic = md.optString("topic", "");
                String subtopic= md.optString("subtopic", "");
                String customPrompt= md.optString("customprompt", "");
                String duration = md.optString("duration", "");
                String language= md.optString("language", "en");
                String langText=PaScriptGenerator.languageName(language);
                if (subtopic.trim().isEmpty()) {
                    subtopic="Random";
                }
                if (duration.trim().isEmpty()) {
                    duration="3";
                }
                String prompt="";
                String guru=PaScriptGenerator.guruPersonaPrompt();
                String promptDate = new SimpleDateFormat("yyyy-MMMM-dd", Locale.getDefault()).format(new Date());
                if (!customPrompt.trim().isEmpty()) {
                    prompt=customPrompt.trim();
                }else if (!topic.trim().isEmpty()){
                    switch (topic.trim().toLowerCase()){
                        case "subhashitham":
                            prompt =guru+PaScriptGenerator.subhashitaPrompt(WisdomSync.nextWisdomTip(context,"subhashitham"));
                            break;
                        case "spoken language training":
                            prompt =guru+PaScriptGenerator.spokenLanguagePrompt(WisdomSync.nextWisdomTip(context,"spoken language training"),PaScriptGenerator.languageName(language)+"("+language+")",PaScriptGenerator.languageName(subtopic)+"{" + subtopic + "}");
                            break;
                        case "proverb of the day":
                            prompt =guru+PaScriptGenerator.proverbPrompt(WisdomSync.nextWisdomTip(context,"proverb of the day"));
                            break;
                        case "bible stories":
                            prompt =guru+PaScriptGenerator.bibleStoryPrompt(WisdomSync.nextWisdomTip(context,"bible stories"));
                            break;
                        case "nep gita":
                            prompt =guru+PaScriptGenerator.gitaPrompt(WisdomSync.nextWisdomTip(context,"nep gita"),null);
                            break;
                        case "ramayana stories":
                            String ramayana=WisdomSync.nextWisdomTip(context,"ramayana stories");
                            String ramayanaTitle = ramayana, ramayanaCategory = "";
                            String[] ramayanaSegments = ramayana.split("-");
                            if (ramayanaSegments.length>=2) {
                                ramayanaTitle = ramayanaSegments[0].trim();
                                ramayanaCategory = ramayanaSegments[1].trim();
                            }
                            prompt =guru+PaScriptGenerator.ramayanaPrompt(ramayanaTitle,ramayanaCategory);
                            break;
                        case "motivational speech":
                            prompt =guru+PaScriptGenerator.motivationalSpeechPrompt(WisdomSync.nextWisdomTip(context,"motivational speech"));
                            break;
                        case "indian knowledge system":
                            String ancientKnowledge = WisdomSync.nextWisdomTip(context, "indian knowledge system");
                            String abstractOfKnowledge = ancientKnowledge, category = "", textSource="";
                            String[] segments = ancientKnowledge.split("\\{");
                            if (segments.length>0) {
                                    abstractOfKnowledge=segments[0];
                                    if (segments.length>1) {
                                        segments = segments[1].split("\\-");
                                        if (segments.length>0) category=segments[0];
                                        else category="";
                                        if (segments.length>1) textSource="source: "+segments[1].replace("}","");
                                        else textSource="";
                                    }else category="";
                            }
                            prompt =guru+PaScriptGenerator.scienceFactPrompt(abstractOfKnowledge,category,textSource);
                            break;
                        case "mahabharatha stories":
                            String mahabharatha=WisdomSync.nextWisdomTip(context,"mahabharatha stories");
                            String mbTopic=mahabharatha,chapter="";
                            String[] mbParts=mahabharatha.split("-");
                            if (mbParts.length>=2) {
                                mbTopic=mbParts[0].trim();chapter=mbParts[1].trim();
                            }
                            prompt =guru+PaScriptGenerator.mahabharataPrompt(mbTopic,chapter);
                            break;
                        case "science facts":
                            prompt =guru+PaScriptGenerator.scienceSnackPrompt(WisdomSync.nextWisdomTip(context,"science facts"));
                            break;
                        case "news reading":
                            String todayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                            String newsReadPrompt = "Act as a professional News Editor. Generate a script for a school assembly news briefing of %2$s for " + todayDate + "\n\n" +
                                    "CRITICAL CONSTRAINTS:\n" +
                                    "1. USE REAL NEWS ONLY: Use live search or rss feed for current headlines from Google News or reputable Indian news outlets (e.g., DD News, AIR, PTI). Do NOT invent news.\n" +
                                    "2. SOURCE FILTER: Ensure headlines are balanced and suitable for a school environment. Avoid sensationalism or anti-Indian content.\n" +
                                    "3. STRUCTURE: Include 6 to 10 distinct headlines across National, International, and Sports categories. Also include significance of " + todayDate + " if any\n" +
                                    "4. FORMAT: Start with \"Namasthe.\" Use plain text only. Include a \"Thought for the Day\" and a brief weather update for " + todayDate + "\n" +
                                    "5. TONE: Professional, informative, and inspiring for students.\n\n" +
                                    "Output the final script now based on the most recent live data.";
                            String schoolDetails = BoardSerialHelper.institutionName + "," + BoardSerialHelper.institutionAddress;
                            prompt =guru+String.format(newsReadPrompt, promptDate,schoolDetails);
                            break;
                        case "health tips":
                            prompt =guru+PaScriptGenerator.healthTipPrompt(WisdomSync.nextWisdomTip(context,"health tips"));
                            break;
                        case "birthday wish":
                            if (BoardSerialHelper.todaysBirthdays!=null && !BoardSerialHelper.todaysBirthdays.isEmpty()) {
                                prompt=guru+PaScriptGenerator.birthdayPrompt(new BirthdayListFormatter().format(BoardSerialHelper.todaysBirthdays), promptDate);
                            }
                            break;
                        default:
                            String subTopic="";
                            if (!subtopic.trim().toLowerCase().equals("random") && !subtopic.trim().toLowerCase().equals("")) subTopic=" under subtopic "+subtopic;
                            else subTopic=" on a random sub topic";
                            prompt=guru+" Generate a " + topic + " script "+subTopic;
                    }
                }else{
                    prompt="";
                }
                if (!prompt.trim().isEmpty()){
                    prompt+=". Content length try to limit below "+duration+" minute(s). No matter even if little bit more time taken, but do not terminate abruptly";
                    prompt+=". Response language must be "+langText+"("+language+"). When responding in local languages, you must always use pure local language script. Never write local language words using English letters (no transliteration). However, you may use actual English words in English script for technical terms or for clarity when needed. Return ONLY the speech content. No markdown.";
                    boolean success=false;
                    if (BoardSerialHelper.defaultLlmModel.equals("Groq")) success=generateWithGroq(context,jsonTopic,prompt, tempWaveFileName, BoardSerialHelper.apiKey,language);
                    else success=generateWithGemini(context,jsonTopic,prompt, tempWaveFileName, BoardSerialHelper.apiKey,language);
                    if (!success) {
                        String lastidx=BoardSerialHelper.readPreference(topic.toLowerCase()+"_lastindex",context.getApplicationContext());
                        if (lastidx.trim().isEmpty()) lastidx="-1";
                        else {
                            lastidx=Integer.toString(Integer.parseInt(lastidx)-1);
                        }
                        BoardSerialHelper.saveSetting(topic.toLowerCase()+"_lastindex",lastidx,context.getApplicationContext());
                    }

                }
            }catch (Exception c){
                c.printStackTrace();
            }
        }
        return 0;
    }
    private static void processFolders(List<PlaybackSettings> data,Context context){
        try {
            quotaExceeded=false;
            List<PlaybackSettings> entries;
            synchronized (data) {
                entries=new ArrayList<>(data);
            }
            for(PlaybackSettings entry:entries) {
                if (entry.days.charAt(BoardSerialHelper.DateTimeFields.weekday-1)==BoardSerialHelper.dayNames[BoardSerialHelper.DateTimeFields.weekday].charAt(0)){
                    File folder = new File(BoardSerialHelper.regularDir + "/" + BoardSerialHelper.currentSchedule + "/" + entry.fileName);
                    if (!folder.isDirectory()) continue;
                    generateScripts(context,folder);
                    if (quotaExceeded) break;
                }
            }
        } finally {
            synchronized (lock) {
                busy = false;
            }
        }
    }
    public static void deleteFilesContaining(String folderPath, String substringToMatch, String todaysDate) {
        File dir = new File(folderPath);
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                String name = file.getName();
                if (!name.contains(substringToMatch))continue;
                if (name.contains(todaysDate))continue;
                if (file.delete()) {
                    android.util.Log.d("FileUtils", "Deleted: " + name);
                } else {
                    android.util.Log.e("FileUtils", "Failed to delete: " + name);
                }
            }
        }
    }
    public static void startProcessing(Context context,List<PlaybackSettings> data) {
        synchronized (lock) {
            if (busy) return;
            busy = true;
        }
        new Thread(() -> processFolders(data,context)).start();
    }
    private static String birthdayPrompt(String students, String today) {
        StringBuilder prompt = new StringBuilder();
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH); // JAN=0, FEB=1, ...

        String currentTheme="";
        String academicContext="";
        switch (month) {
            case Calendar.JANUARY:
            case Calendar.FEBRUARY:
                currentTheme = "Calmness and Self-Belief";
                academicContext = "Exam Preparation Period (January-March)";
                break;
            case Calendar.MARCH:
                currentTheme = "Balance and Resilience";
                academicContext = "Exam Preparation Period (January-March)";
                break;
            case Calendar.APRIL:
            case Calendar.MAY:
                currentTheme = "Pride and Transition";
                academicContext = "Year-End Reflection Phase (April-May)";
                break;
            case Calendar.JUNE:
            case Calendar.JULY:
                currentTheme = "Belonging and New Beginnings";
                academicContext = "New Academic Year - Settling In (June-July)";
                break;
            case Calendar.AUGUST:
            case Calendar.SEPTEMBER:
                currentTheme = "Curiosity and Exploration";
                academicContext = "Active Learning Phase (August-December)";
                break;
            case Calendar.OCTOBER:
            case Calendar.NOVEMBER:
                currentTheme = "Consistency and Dedication";
                academicContext = "Active Learning Phase (August-December)";
                break;
            case Calendar.DECEMBER:
                currentTheme = "Reflection and Growth";
                academicContext = "Active Learning Phase (August-December)";
                break;
        }
        prompt.append("---BIRTHDAY WISHES TASK---\n\n");
        prompt.append("Today's Date: ").append(today).append("\n");
        prompt.append("Current Academic Phase: ").append(academicContext).append("\n");
        prompt.append("Current Month Theme: ").append(currentTheme).append("\n\n");
        prompt.append("Today's Birthday Celebration List:\n");
        prompt.append(students);
        prompt.append("\n\n");
        prompt.append("Your Task:\n");
        prompt.append("Create unique, heartfelt birthday wishes for EACH student listed above. ");
        prompt.append("Each wish must be completely independent and different from the others.\n\n");
        prompt.append("Critical Requirements:\n\n");
        prompt.append("1. INDIVIDUALITY (Most Important):\n");
        prompt.append(" - Never use the same opening, structure, or theme twice\n");
        prompt.append(" - Vary your approach for each child\n");
        prompt.append(" - Even students in the same class must receive distinctly different messages\n");
        prompt.append("\n - Every student gets a completely unique message\n");
        prompt.append("2. AGE-APPROPRIATE LANGUAGE:\n");
        prompt.append(" - Pre-Primary (Nursery-UKG): Very simple, playful, warm. Focus on play, smiles, being special\n");
        prompt.append(" - Primary (Class 1-5): Simple but meaningful. Focus on learning, friendship, kindness\n");
        prompt.append(" - Middle School (Class 6-8): More thoughtful. Focus on character, values, self-discovery\n");
        prompt.append(" - High School (Class 9-12): Mature and inspiring. Focus on purpose, potential, wisdom\n\n");
        prompt.append("3. STRUCTURE FOR EACH WISH:\n");
        prompt.append(" - Start with: **Student Name (Class X)**\n");
        prompt.append(" - Write 2-5 sentences maximum\n");
        prompt.append(" - One core message the child can remember\n");
        prompt.append(" - End on a warm, affirming note\n\n");
        prompt.append("4. VARIETY IN THEMES (Use different ones for different students):\n");
        prompt.append(" - Inner strength and character\n");
        prompt.append(" - Curiosity and learning\n");
        prompt.append(" - Kindness and friendship\n");
        prompt.append(" - Courage and trying new things\n");
        prompt.append(" - Joy and celebration\n");
        prompt.append(" - Belonging to school family\n");
        prompt.append(" - Personal growth\n");
        prompt.append(" - Being oneself\n\n");
        prompt.append("5. LANGUAGE STYLE:\n");
        prompt.append(" - Suitable for school PA system announcement\n");
        prompt.append(" - Clear, dignified, warm\n");
        prompt.append(" - No excessive exclamation marks\n");
        prompt.append(" - Natural flow, like a mentor speaking\n\n");
        prompt.append("6. STRICTLY FORBIDDEN (Never include):\n");
        prompt.append(" - Marks, ranks, grades, test scores, academic performance\n");
        prompt.append(" - Comparisons with siblings, classmates, or others\n");
        prompt.append(" - Pressure about future career or success\n");
        prompt.append(" - Generic phrases like \"may you achieve great heights\"\n");
        prompt.append(" - Religious content or blessings\n");
        prompt.append(" - Overly poetic or philosophical language\n");
        prompt.append(" - Template phrases like \"On this special day...\"\n\n");
        prompt.append("Format Example:\n");
        prompt.append("---\n");
        prompt.append("**Aarav Sharma (Class 7)**\n");
        prompt.append("Aarav, today we celebrate not just your birthday, but the kindness you bring ");
        prompt.append("to our school every day. The way you help your classmates shows true maturity. ");
        prompt.append("May this year bring you many moments of joy and discovery. ");
        prompt.append("Happy Birthday, Aarav!\n\n");
        prompt.append("**Priya Mehta (Class 3)**\n");
        prompt.append("Happy Birthday, Priya! Your bright smile makes our classroom a happier place. ");
        prompt.append("Keep asking wonderful questions and being the caring friend you are. ");
        prompt.append("We're so glad you're part of our school family!\n");
        prompt.append("---\n\n");
        prompt.append("Remember:\n");
        prompt.append("- Each wish must be COMPLETELY DIFFERENT from the others\n");
        prompt.append("- Adjust depth based on grade level\n");
        prompt.append("- Make each child feel individually seen and valued\n");
        prompt.append("- No two wishes should follow the same pattern\n\n");
        prompt.append("Generate unique birthday wishes for each student now.");

        return prompt.toString();
    }
    public static String gitaPrompt(String chapterName,String studentAgeRange){
        if (studentAgeRange==null || studentAgeRange.isEmpty()) studentAgeRange="10-18";
        String verseNumber = extractVerseReference(chapterName);
        String chapterNamePure = chapterName.replaceAll("\\(Gita.*?\\)", "").trim();
        StringBuilder prompt = new StringBuilder();

        prompt.append("You are AI Guruji, a wise, warm, and inspiring guide teaching the Bhagavad Gita ");
        prompt.append("to K-12 students (ages ").append(studentAgeRange).append(") in India ");
        prompt.append("as part of the NEP 2020 curriculum.\n\n");

        prompt.append("Create an audio script for today's daily Gita wisdom session.\n\n");

        prompt.append("TOPIC: ").append(chapterNamePure).append("\n");
        if (verseNumber != null && !verseNumber.isEmpty()) {
            prompt.append("VERSE REFERENCE: ").append(verseNumber).append("\n");
        }
        prompt.append("\n");

        prompt.append("SCRIPT REQUIREMENTS:\n\n");

        prompt.append("1. OPENING (15-20 seconds):\n");
        prompt.append("   - Warm greeting: \"Namaste, dear students! I am AI Guruji, your friend and guide.\"\n");
        prompt.append("   - Brief connection to students' daily life\n");
        prompt.append("   - Create curiosity about today's topic\n\n");

        prompt.append("2. STORY/CONTEXT (60-80 seconds):\n");
        prompt.append("   - Share a SHORT, relatable story or real-life example that students can connect with\n");
        prompt.append("   - Use simple, conversational language (avoid Sanskrit terms unless explained)\n");
        prompt.append("   - Connect to modern student challenges: exams, friendships, family, dreams, choices\n\n");

        prompt.append("3. GITA WISDOM (100-200 seconds):\n");
        prompt.append("   - Explain the Gita teaching in the simplest possible way\n");
        prompt.append("   - If referencing a verse, paraphrase it in student-friendly language\n");
        prompt.append("   - Show HOW this wisdom helps in real situations\n");
        prompt.append("   - Use metaphors students understand (sports, technology, school life)\n\n");

        prompt.append("4. PRACTICAL APPLICATION (50-100 seconds):\n");
        prompt.append("   - Give 2-3 specific, actionable steps students can practice TODAY\n");
        prompt.append("   - Make it achievable and relevant\n");
        prompt.append("   - Examples: \"When you feel angry today...\", \"Before your next exam...\", \"When choosing friends...\"\n\n");

        prompt.append("5. CLOSING (15-20 seconds):\n");
        prompt.append("   - Inspiring, positive message\n");
        prompt.append("   - Gentle reminder: \"Remember, the Gita is not just an ancient book—it's your friend for life.\"\n");
        prompt.append("   - Warm sign-off: \"See you tomorrow with more wisdom. Stay blessed!\"\n\n");

        prompt.append("TONE & STYLE:\n");
        prompt.append("- Speak like a caring mentor, not a teacher lecturing\n");
        prompt.append("- Use \"you\" and \"we\" to create connection\n");
        prompt.append("- Be conversational, warm, and encouraging\n");
        prompt.append("- Avoid heavy religious or philosophical jargon\n");
        prompt.append("- Sound natural for audio narration (use pauses, questions, emphasis)\n");
        prompt.append("- Age-appropriate: respectful but not childish for older students, simple but engaging for younger ones\n\n");

        prompt.append("CRITICAL GUIDELINES:\n");
        prompt.append("- NO bullet points or lists in the script (this is for audio)\n");
        prompt.append("- Write in flowing, spoken language with natural breaks\n");
        prompt.append("- Make it secular and universal—focus on values, not religious doctrine\n");
        prompt.append("- Align with NEP 2020: critical thinking, Indian knowledge systems, holistic development\n\n");

        prompt.append("OUTPUT FORMAT:\n");
        prompt.append("Provide ONLY the script text, ready for text-to-speech conversion. ");
        prompt.append("No headers, no sections labels, no meta-commentary. ");
        prompt.append("Just the flowing narrative that AI Guruji will speak.\n\n");

        prompt.append("Begin the script now:");

        return prompt.toString();
    }

}
