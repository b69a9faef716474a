/*
 * Holds two language tables: a fixed, ordered list of 13 locales that backs list positions, and a
 * map from two-letter codes to each language's own name. Position 0 stands for "All" and maps to
 * code "0"; any position p above 0 maps to the locale at index p - 1. The constructor fills both
 * tables, so every instance method can be called straight after construction. The static methods
 * need no instance and report the device language or a fixed fallback.
 */
package com.peltevio.utilities.utils;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class LanguageUtils {
	/**
	 * The order sets what each position means for getLanguage(int) and both getLanguageDisplayName
	 * methods. Inserting or reordering entries shifts every later position, so stored positions
	 * would point at other languages.
	 */
	private List<Locale> locales;
	/**
	 * Key "0" maps to "All", matching what getLanguage(0) returns. The keys "nd" and "nr" share
	 * one value, so a name does not identify a single code. The map is public and can be changed
	 * by callers.
	 */
	public HashMap<String, String> LanguageCodes = new HashMap<String, String>();
	
	public LanguageUtils() {
		initLanguages();
	}
	
	@SuppressWarnings("deprecation")
	private void initLanguages() {
		// Only the constructor calls this. A second call would build a new list and rewrite map
		// entries with the same values, leaving the contents unchanged.
		locales = new ArrayList<Locale>();
		
		// Built from a language code alone with no country, so each display name is just the bare
		// language name.
		locales.add(new Locale("da"));
		locales.add(new Locale("de"));
		locales.add(new Locale("en"));
		locales.add(new Locale("es"));
		locales.add(new Locale("fr"));
		locales.add(new Locale("it"));
		locales.add(new Locale("pt"));
		locales.add(new Locale("ru"));
		locales.add(new Locale("sv"));
		locales.add(new Locale("ar"));
		locales.add(new Locale("zh"));
		locales.add(new Locale("ja"));
		locales.add(new Locale("hi"));

        LanguageCodes.put("0", "All");
		LanguageCodes.put("ab", "аҧсуа бызшәа, аҧсшәа");
		LanguageCodes.put("aa", "Afaraf");
		LanguageCodes.put("af", "Afrikaans");
		LanguageCodes.put("ak", "Akan");
		LanguageCodes.put("sq", "gjuha shqipe");
		LanguageCodes.put("am", "አማርኛ");
		LanguageCodes.put("ar", "العربية");
		LanguageCodes.put("an", "aragonés");
		LanguageCodes.put("hy", "Հայերեն");
		LanguageCodes.put("as", "\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be");
		LanguageCodes.put("av", "авар мацӀ, магӀарул мацӀ");
		LanguageCodes.put("ae", "avesta");
		LanguageCodes.put("ay", "aymar aru");
		LanguageCodes.put("az", "azərbaycan dili");
		LanguageCodes.put("bm", "bamanankan");
		LanguageCodes.put("ba", "башҡорт теле");
		LanguageCodes.put("eu", "euskara, euskera");
		LanguageCodes.put("be", "беларуская мова");
		LanguageCodes.put("bn", "বাংলা");
		LanguageCodes.put("bh", "भोजपुरी");
		LanguageCodes.put("bi", "Bislama");
		LanguageCodes.put("bs", "bosanski jezik");
		LanguageCodes.put("br", "brezhoneg");
		LanguageCodes.put("bg", "български език");
		LanguageCodes.put("ca", "català, valencià");
		LanguageCodes.put("ch", "Chamoru");
		LanguageCodes.put("ce", "нохчийн мотт");
		LanguageCodes.put("ny", "chiChe\u0175a, chinyanja");
		LanguageCodes.put("zh", "\u4e2d\u6587\u00a0(Zh\u014dngw\u00e9n),\u00a0\u6c49\u8bed,\u00a0\u6f22\u8a9e");
		LanguageCodes.put("cv", "чӑваш чӗлхи");
		LanguageCodes.put("kw", "Kernewek");
		LanguageCodes.put("co", "corsu, lingua corsa");
		LanguageCodes.put("cr", "ᓀᐦᐃᔭᐍᐏᐣ");
		LanguageCodes.put("hr", "hrvatski jezik");
		LanguageCodes.put("cs", "čeština, český jazyk");
		LanguageCodes.put("da", "dansk");
		LanguageCodes.put("dv", "ދިވެހި");
		LanguageCodes.put("nl", "Nederlands, Vlaams");
		LanguageCodes.put("dz", "རྫོང་ཁ");
		LanguageCodes.put("en", "English");
		LanguageCodes.put("eo", "Esperanto");
		LanguageCodes.put("et", "eesti, eesti keel");
		LanguageCodes.put("ee", "Eʋegbe");
		LanguageCodes.put("fo", "føroyskt");
		LanguageCodes.put("fj", "vosa Vakaviti");
		LanguageCodes.put("fi", "suomi, suomen kieli");
		LanguageCodes.put("fr", "Français");
		LanguageCodes.put("ff", "Fulfulde, Pulaar, Pular");
		LanguageCodes.put("gl", "galego");
		LanguageCodes.put("ka", "ქართული");
		LanguageCodes.put("de", "Deutsch");
		LanguageCodes.put("el", "ελληνικά");
		LanguageCodes.put("gn", "Avañe'ẽ");
		LanguageCodes.put("gu", "ગુજરાતી");
		LanguageCodes.put("ht", "Kreyòl ayisyen");
		LanguageCodes.put("ha", "Hausa, هَوُسَ");
		LanguageCodes.put("he", "עברית");
		LanguageCodes.put("hz", "Otjiherero");
		LanguageCodes.put("hi", "हिन्दी, हिंदी");
		LanguageCodes.put("ho", "Hiri Motu");
		LanguageCodes.put("hu", "magyar");
		LanguageCodes.put("ia", "Interlingua");
		LanguageCodes.put("id", "Bahasa Indonesia");
		LanguageCodes.put("ga", "Gaeilge");
		LanguageCodes.put("ig", "Asụsụ Igbo");
		LanguageCodes.put("ik", "Iñupiaq, Iñupiatun");
		LanguageCodes.put("io", "Ido");
		LanguageCodes.put("is", "Íslenska");
		LanguageCodes.put("it", "italiano");
		LanguageCodes.put("iu", "ᐃᓄᒃᑎᑐᑦ");
		LanguageCodes.put("ja", "\u65e5\u672c\u8a9e\u00a0(\u306b\u307b\u3093\u3054)");
		LanguageCodes.put("jv", "basa Jawa");
		LanguageCodes.put("kl", "kalaallisut, kalaallit oqaasii");
		LanguageCodes.put("kn", "ಕನ್ನಡ");
		LanguageCodes.put("kr", "Kanuri");
		LanguageCodes.put("ks", "\u0915\u0936\u094d\u092e\u0940\u0930\u0940,\u00a0\u0643\u0634\u0645\u064a\u0631\u064a\u200e");
		LanguageCodes.put("kk", "қазақ тілі");
		LanguageCodes.put("km", "ខ្មែរ, ខេមរភាសា, ភាសាខ្មែរ");
		LanguageCodes.put("ki", "Gĩkũyũ");
		LanguageCodes.put("rw", "Ikinyarwanda");
		LanguageCodes.put("ky", "Кыргызча, Кыргыз тили");
		LanguageCodes.put("kv", "коми кыв");
		LanguageCodes.put("kg", "KiKongo");
		LanguageCodes.put("ku", "Kurd\u00ee,\u00a0\u0643\u0648\u0631\u062f\u06cc\u200e");
		LanguageCodes.put("kj", "Kuanyama");
		LanguageCodes.put("la", "latine, lingua latina");
		LanguageCodes.put("lb", "Lëtzebuergesch");
		LanguageCodes.put("lg", "Luganda");
		LanguageCodes.put("li", "Limburgs");
		LanguageCodes.put("ln", "Lingála");
		LanguageCodes.put("lo", "ພາສາລາວ");
		LanguageCodes.put("lt", "lietuvių kalba");
		LanguageCodes.put("lu", "Tshiluba");
		LanguageCodes.put("lv", "latviešu valoda");
		LanguageCodes.put("gv", "Gaelg, Gailck");
		LanguageCodes.put("mk", "македонски јазик");
		LanguageCodes.put("mg", "fiteny malagasy");
		LanguageCodes.put("ms", "bahasa Melayu,\u00a0\u0628\u0647\u0627\u0633 \u0645\u0644\u0627\u064a\u0648\u200e");
		LanguageCodes.put("ml", "മലയാളം");
		LanguageCodes.put("mt", "Malti");
		LanguageCodes.put("mi", "te reo Māori");
		LanguageCodes.put("mr", "मराठी");
		LanguageCodes.put("mh", "Kajin M\u0327aje\u013c");
		LanguageCodes.put("mn", "монгол");
		LanguageCodes.put("na", "Ekakairũ Naoero");
		LanguageCodes.put("nv", "Diné bizaad, Dinékʼehǰí");
		LanguageCodes.put("nb", "Norsk bokmål");
		LanguageCodes.put("nd", "isiNdebele");
		LanguageCodes.put("ne", "नेपाली");
		LanguageCodes.put("ng", "Owambo");
		LanguageCodes.put("nn", "Norsk nynorsk");
		LanguageCodes.put("no", "Norsk");
		LanguageCodes.put("ii", "ꆈꌠ꒿ Nuosuhxop");
		LanguageCodes.put("nr", "isiNdebele");
		LanguageCodes.put("oc", "occitan, lenga d'òc");
		LanguageCodes.put("oj", "ᐊᓂᔑᓈᐯᒧᐎᓐ");
		LanguageCodes.put("cu", "ѩзыкъ словѣньскъ");
		LanguageCodes.put("om", "Afaan Oromoo");
		LanguageCodes.put("or", "\u0b13\u0b21\u0b3c\u0b3f\u0b06");
		LanguageCodes.put("os", "ирон æвзаг");
		LanguageCodes.put("pa", "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40,\u00a0\u067e\u0646\u062c\u0627\u0628\u06cc\u200e");
		LanguageCodes.put("pi", "\u092a\u093e\u0934\u093f");
		LanguageCodes.put("fa", "فارسی");
		LanguageCodes.put("pl", "język polski, polszczyzna");
		LanguageCodes.put("ps", "پښتو");
		LanguageCodes.put("pt", "português");
		LanguageCodes.put("qu", "Runa Simi, Kichwa");
		LanguageCodes.put("rm", "rumantsch grischun");
		LanguageCodes.put("rn", "Ikirundi");
		LanguageCodes.put("ro", "limba română");
		LanguageCodes.put("ru", "русский язык");
		LanguageCodes.put("sa", "संस्कृतम्");
		LanguageCodes.put("sc", "sardu");
		LanguageCodes.put("sd", "\u0938\u093f\u0928\u094d\u0927\u0940,\u00a0\u0633\u0646\u068c\u064a\u060c \u0633\u0646\u062f\u06be\u06cc\u200e");
		LanguageCodes.put("se", "Davvisámegiella");
		LanguageCodes.put("sm", "gagana fa'a Samoa");
		LanguageCodes.put("sg", "yângâ tî sängö");
		LanguageCodes.put("sr", "српски језик");
		LanguageCodes.put("gd", "Gàidhlig");
		LanguageCodes.put("sn", "chiShona");
		LanguageCodes.put("si", "සිංහල");
		LanguageCodes.put("sk", "slovenčina, slovenský jazyk");
		LanguageCodes.put("sl", "slovenski jezik, slovenščina");
		LanguageCodes.put("so", "Soomaaliga, af Soomaali");
		LanguageCodes.put("st", "Sesotho");
		LanguageCodes.put("es", "español, castellano");
		LanguageCodes.put("su", "Basa Sunda");
		LanguageCodes.put("sw", "Kiswahili");
		LanguageCodes.put("ss", "SiSwati");
		LanguageCodes.put("sv", "Svenska");
		LanguageCodes.put("ta", "தமிழ்");
		LanguageCodes.put("te", "తెలుగు");
		LanguageCodes.put("tg", "\u0442\u043e\u04b7\u0438\u043a\u04e3,\u00a0to\u011fik\u012b,\u00a0\u062a\u0627\u062c\u06cc\u06a9\u06cc\u200e");
		LanguageCodes.put("th", "ไทย");
		LanguageCodes.put("ti", "ትግርኛ");
		LanguageCodes.put("bo", "བོད་ཡིག");
		LanguageCodes.put("tk", "Türkmen, Түркмен");
		LanguageCodes.put("tn", "Setswana");
		LanguageCodes.put("to", "faka Tonga");
		LanguageCodes.put("tr", "Türkçe");
		LanguageCodes.put("ts", "Xitsonga");
		LanguageCodes.put("tt", "\u0442\u0430\u0442\u0430\u0440 \u0442\u0435\u043b\u0435,\u00a0tatar tele");
		LanguageCodes.put("tw", "Twi");
		LanguageCodes.put("ty", "Reo Tahiti");
		LanguageCodes.put("ug", "Uy\u01a3urq\u0259,\u00a0\u0626\u06c7\u064a\u063a\u06c7\u0631\u0686\u06d5\u200e");
		LanguageCodes.put("uk", "українська мова");
		LanguageCodes.put("ur", "اردو");
		LanguageCodes.put("uz", "O'zbek,\u00a0\u040e\u0437\u0431\u0435\u043a,\u00a0\u0623\u06c7\u0632\u0628\u06d0\u0643\u200e");
		LanguageCodes.put("ve", "Tshivenḓa");
		LanguageCodes.put("vi", "Tiếng Việt");
		LanguageCodes.put("vo", "Volapük");
		LanguageCodes.put("wa", "walon");
		LanguageCodes.put("cy", "Cymraeg");
		LanguageCodes.put("wo", "Wollof");
		LanguageCodes.put("fy", "Frysk");
		LanguageCodes.put("xh", "isiXhosa");
		LanguageCodes.put("yi", "\u05d9\u05d9\u05b4\u05d3\u05d9\u05e9");
		LanguageCodes.put("yo", "Yorùbá");
		LanguageCodes.put("za", "Saɯ cueŋƅ, Saw cuengh");
		LanguageCodes.put("zu", "isiZulu");
    }
	
	/**
	 * Builds the full picker list of 14 entries: index 0 is "All", and index i + 1 holds locale i
	 * named in its own language. Each name is passed to StringUtils.toUpperCase with that same
	 * locale. Example: index 2 takes locales[1], "de", so the German-language name of German is
	 * used whatever the device language is.
	 */
	public String[] getLanguageDisplayName() {
		String[] res = new String[locales.size() + 1];
		res[0] = "All";
		
		for (int i = 0; i < locales.size(); i++) {
			res[i+1] = StringUtils.toUpperCase(locales.get(i)
					.getDisplayName(locales.get(i)), locales.get(i));
		}
		
		return res;
	}
	
	/**
	 * Position must be 1 to 13; 0 gives index -1 and throws IndexOutOfBoundsException. Unlike the
	 * array version, the name is in the device's default language and is not upper-cased, so on an
	 * English device position 2 gives "German".
	 */
	public String getLanguageDisplayName(int position) {
		return locales.get(position-1).getDisplayName(Locale.getDefault());
	}

	/**
	 * Position 0 returns "0", the "All" key in LanguageCodes; other positions return the locale's
	 * code, e.g. 3 gives "en". Positions above 13 throw IndexOutOfBoundsException.
	 */
	public String getLanguage(int position) {
		return position == 0 ? "0" : locales.get(position-1).getLanguage();
	}

    /**
     * Lower-cases with Locale.ROOT so the device locale's case rules don't apply; under a Turkish
     * default, "IT" would become a dotless i and miss "it". Returns null for codes not in the map
     * and throws NullPointerException for a null code.
     */
    public String get(String LanguageCode) {
        return this.LanguageCodes.get(LanguageCode.toLowerCase(Locale.ROOT));
    }

	/**
	 * Language code of the device's default locale, or "en" when that locale's language is empty.
	 */
	public static String getLanguage() {
		String res = Locale.getDefault().getLanguage();

        if (res.equals("")) {
            res = "en";
        }

		return res;
	}
	
	/**
	 * The same value that getLanguage falls back to.
	 */
	public static String getDefaultLanguage() {
		return "en";
	}
}
