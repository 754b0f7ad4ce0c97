/*
 * Supplies per-locale string resources: a static table of resource keys, a parallel table of
 * locale strings, and a factory that hands out one shared instance per locale ID. getResources
 * looks first in the caller's LockableGroup, then in a static FB cache guarded by its own monitor.
 * Only when both miss does it build an instance through Z.createLocalizedInstance, and it falls
 * back to a plain IF if that throws. The static initializer must finish before any lookup, because
 * it fills both tables, takes resourceId from I() and creates the cache that getResources locks
 * on.
 */
package CI;

import app.core.LocalizedResources;
import app.core.LockableGroup;

/**
 * Instances are created only through getResources in the shown code, and each one is tagged with
 * the locale ID it was built for.
 */
public class IF extends LocalizedResources implements LocalizedResources.UIClassGroup {
    /**
     * Resource key names. Several entries are empty strings, so positions in this array don't line
     * up with the non-empty names alone.
     */
    protected static final String[] resourceKeys;
    protected static final String[] noStrings;
    /**
     * Strings returned by getResourceData, addressed by the position that findIndex yields rather
     * than by the caller's index directly.
     */
    private static final String[] localeData;
    /**
     * Assigned once from I() in the static initializer. Every constructor call passes it to the
     * superclass, and it is the key used to look up this group in a LockableGroup.
     */
    private static int resourceId;
    /**
     * Shared by all threads and keyed here by (0, lcid). Besides caching instances, it is also the
     * monitor that serializes cache misses.
     */
    private static FB localizedCache;
    /**
     * Loaded lazily. It is written only inside the synchronized block in getResources, so the load
     * is attempted under the lock.
     */
    static Class resourcesClass;

    /**
     * Translates the caller's index with the inherited findIndex, passing the constant 1073741824
     * as the second argument. A negative result means no entry, and the method then returns null
     * instead of throwing.
     */
    public String getResourceData(int index) {
        int i = findIndex(index, 1073741824);
        return i >= 0 ? localeData[i] : null;
    }

    /**
     * resourceId is already set here, because class initialization runs the static block before
     * any instance can be constructed.
     */
    public IF() {
        super(resourceId);
    }

    /**
     * Returns the shared instance for a locale. For example, a call with lcid 0 first replaces it
     * with CB.getDefault(), so a request for 0 and a request for the default ID end up with the
     * same cached object.
     */
    public static IF getResources(LockableGroup context, int lcid) {
        if (lcid == 0) {
            lcid = CB.getDefault();
        }

        IF resources = null;
        // A null context skips the group lookup and goes straight to the static cache, and later
        // the instance is not registered anywhere.
        DB cached = context != null ? context.getLocaleObj(resourceId, 0, lcid) : null;
        if (cached == null) {
            // Holding the lock across the get, the create and the add keeps two threads that miss
            // at the same time from building and caching two instances for the same lcid.
            synchronized (localizedCache) {
                cached = localizedCache.get(0, lcid);
                if (cached == null) {
                    try {
                        // Any Throwable from loading the class or creating the instance is caught
                        // below, so a failure here never reaches the caller.
                        resources = (IF) Z.createLocalizedInstance(resourcesClass == null ? (resourcesClass = loadClass("")) : resourcesClass, lcid);
                    } catch (Throwable e) {
                        // The fallback is a plain IF. It still receives the locale ID and is
                        // cached, so later calls for this lcid return it without another load
                        // attempt.
                        resources = new IF();
                    }

                    // Set on both the created and the fallback instance before caching, so the
                    // cached object carries the locale it was stored under.
                    resources.m_lcidUI = lcid;
                    // Later calls for the same lcid find this instance in the get above and skip
                    // creation.
                    localizedCache.add(resources);
                } else {
                    resources = (IF) cached;
                }
            }

            // Registration happens outside the lock. The next call with the same context is then
            // answered by getLocaleObj without touching the static cache.
            if (context != null) {
                context.addLocaleObj(resources);
            }
        } else {
            // Assumes whatever the group stored under resourceId for this lcid is an IF; anything
            // else fails the cast with ClassCastException.
            resources = (IF) cached;
        }

        return resources;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError and keeps
     * the original exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static {
        // Order matters: entries are matched by position, and the empty strings hold their slots.
        resourceKeys = new String[]{"rscIllegalArgumentException", "rscIllegalArgumentStringTooLong", "rscInvalidNumberFormatException", "rscAccessDeniedException", "rscSelectionException", "rscInvalidFileException", "rscInvalidOperationException", "rscIllegalStateException", "rscDeletedObjectException", "rscInvalidDefinedNameException", "rscErrorNone", "rscErrorGeneral", "rscErrorBadArgument", "rscErrorNoMemory", "rscErrorBadFormula", "rscErrorBufTooShort", "rscErrorNotFound", "", "", "rscErrorTooManyHSS", "rscErrorNoWorkbook", "rscErrorUnableToOpenFile", "rscErrorInvalidFile", "rscErrorInsertShiftOffWorkbook", "rscErrorOnlyOneRange", "rscErrorNothingToPaste", "rscErrorBadNumberFormat", "rscErrorTooManyFonts", "rscErrorTooManySelectedRanges", "rscErrorUnableToWriteFile", "rscErrorNoTransaction", "rscErrorNothingToPrint", "rscErrorPrintMarginsDontFit", "rscErrorCancel", "rscErrorUnableToInitializePrinter", "rscErrorStringTooLong", "rscErrorFormulaTooLong", "rscErrorUnableToOpenClipboard", "rscErrorPastWouldOverflowSheet", "rscErrorLockedCellsCannotBeModified", "rscErrorLockedDocumentCannotBeModified", "rscErrorInvalidName", "rscErrorCantDeleteNameInUse", "rscErrorUnableToFindName", "rscErrorNoWindow", "rscErrorSelection", "rscErrorTooManyObjects", "rscErrorInvalidObjectType", "rscErrorObjectNotFound", "rscErrorInvalidRequest", "rscErrorBadValidationRule", "rscErrorBadInputMask", "rscErrorValidationFailed", "rscErrorNoOdbcConnection", "rscErrorUnableToLoadOdbc", "rscErrorUnsupportedFeature", "rscErrorArrayOverflow", "rscErrorMustHaveLock", "rscErrorUnsupportedSqlType", "rscErrorPartialArrayFormulaCannotBeModified", "rscErrorDuplicateSheetName", "rscErrorCannotUndo", "rscErrorCannotRedo", "rscErrorPartialMergedCellCannotBeModified", "rscErrorCannotUpdateRegistry", "rscErrorCannotDeleteLastVisibleSheet", "rscErrorCannotHideLastVisibleSheet", "rscErrorDuplicateName", "rscErrorDP_XSLTProcessorNotFound", "rscErrorDP_DataTypeNotSupport", "rscErrorDP_BadCellFormattingMode", "rscErrorDP_XSLTDocumentInvalid", "rscErrorCannotPerformOperationOnMergedCells", "rscErrorCannotPerformOperationOnArrayEnteredCells", "rscErrorInvalidPassword", "rscErrorFileFormatNotSecure", "rscErrorEncryptionSchemeUnavailable", "rscErrorTooManyColorsForGIF", "rscErrorNotAvailableInSafeMode", "rscErrorPossibleDataLoss", "rscErrorUnsupportedEncryptionAlgorithm", "rscErrorCannotPerformOnProtectedSheet", "rscErrorInvalidParameterType", "rscErrorInvalidValueForParameterType", "rscErrorCannotSetDataInChartDatasource", "rscErrorXMLParserNotFound", "rscErrorNotAllQueriesExecuted", "rscErrorCannotModifyParameter", "rscErrorIndexOutOfBounds", "rscErrorTooManyItems", "rscErrorInvalidFieldName", "rscErrorInvalidItemName", "rscErrorEndingLessThanStart", "rscErrorIncrementLEZero", "rscErrorFreezePanesConflict", "rscErrorPaneNotVisible", "rscErrorObjectNotVisible", "rscErrorInvalidOperationForObject", "rscErrorMustUngroup", "rscErrorNotImplemented", "rscAdvancedFilterBadExtractRange", "rscAdvancedFilterOnlyCopyToActiveSheet", "rscErrorQueryCancelled", "rscErrorCreatingVTF", "rscErrorDataPlugInGeneral", "rscErrorDataPlugInDuplicateName", "rscErrorDataPlugInFileNotFound", "rscErrorDataPlugInNetworkConnection", "rscErrorDataPlugInQueryCreation", "rscErrorUnableToLoadCallback", "rscErrorAmbiguousSQLColRef", "rscErrorReportRangeBoundary", "rscErrorReportRangeOverlap", "rscErrorCannotPerformInReportPreview", "rscErrorQueryReturnsNothing", "rscCannotGenerateRSML", "rscErrorCannotModifyParameterProperty", "rscMsgStartReport", "rscMsgLogFile", "rscMsgXMLParseError", "rscMsgXMLParseFatal", "rscMsgXMLParseWarning", "rscMsgXSLParseError", "rscMsgXSLParseFatal", "rscMsgXSLParseWarning", "rscMsgXMLNoValidation", "", "rscCodePageEastEurope", "rscCodePageCyrillic", "rscCodePageLatin", "rscCodePageGreek", "rscCodePageTurkish", "rscCodePageHebrew", "rscCodePageArabic", "rscCodePageBaltic", "rscCodePageVietnamese", "rscCodePageJohab", "rscCodePageThai", "rscCodePageJapanese", "rscCodePageChineseSimplified", "rscCodePageKorean", "rscCodePageChineseTraditional", "rscCodePageUTF8", "", "", "rscLanguageArabic", "rscLanguageArabicEnabled", "rscLanguageBasque", "rscLanguageBasqueEnabled", "rscLanguageBrazPort", "rscLanguageBrazPortEnabled", "rscLanguageBulgarian", "rscLanguageBulgarianEnabled", "rscLanguageCroatian", "rscLanguageCroatianEnabled", "rscLanguageCzech", "rscLanguageCzechEnabled", "rscLanguageDanish", "rscLanguageDanishEnabled", "rscLanguageDutch", "rscLanguageDutchEnabled", "rscLanguageEnglish", "rscLanguageEnglishEnabled", "rscLanguageEstonian", "rscLanguageEstonianEnabled", "rscLanguageFinnish", "rscLanguageFinnishEnabled", "rscLanguageFrench", "rscLanguageFrenchEnabled", "rscLanguageGerman", "rscLanguageGermanEnabled", "rscLanguageGreek", "rscLanguageGreekEnabled", "rscLanguageHebrew", "rscLanguageHebrewEnabled", "rscLanguageHungarian", "rscLanguageHungarianEnabled", "rscLanguageIberPort", "rscLanguageIberPortEnabled", "rscLanguageIndic", "rscLanguageIndicEnabled", "rscLanguageItalian", "rscLanguageItalianEnabled", "rscLanguageJapanese", "rscLanguageJapaneseEnabled", "rscLanguageKorean", "rscLanguageKoreanEnabled", "rscLanguageLatvian", "rscLanguageLatvianEnabled", "rscLanguageLithuanian", "rscLanguageLithuanianEnabled", "rscLanguageNorwegian", "rscLanguageNorwegianEnabled", "rscLanguagePolish", "rscLanguagePolishEnabled", "rscLanguageRomanian", "rscLanguageRomanianEnabled", "rscLanguageRussian", "rscLanguageRussianEnabled", "rscLanguageSerbian", "rscLanguageSerbianEnabled", "rscLanguageSimpChin", "rscLanguageSimpChinEnabled", "rscLanguageSlovak", "rscLanguageSlovakEnabled", "rscLanguageSlovenian", "rscLanguageSlovenianEnabled", "rscLanguageSpanish", "rscLanguageSpanishEnabled", "rscLanguageSwedish", "rscLanguageSwedishEnabled", "rscLanguageThai", "rscLanguageThaiEnabled", "rscLanguageTradChin", "rscLanguageTradChinEnabled", "rscLanguageTurkish", "rscLanguageTurkishEnabled", "rscLanguageVietnamese", "rscLanguageVietnameseEnabled", "rscValueErrorFormula", "rscValueError", "rscMainTitle", "rscMainTitleChart"};
        // Empty array, allocated once and shared.
        noStrings = new String[0];
        // Filled in one step, so the table is complete before any getResourceData call can read
        // it.
        localeData = new String[]{"", "",
            "", "",
            "", "",
            "", "",
            "",
            "",
            "", "", "",
            "", "",
            "", "", "",
            "", "",
            "", "",
            "", "",
            "",
            "", "",
            "", "",
            "", "",
            "", "",
            "", "",
            "", "",
            "", "",
            "",
            "", "",
            "", "",
            "", "",
            "", "", "",
            "", "",
            "", "",
            "",
            "",
            "",
            "", "",
            "",
            "",
            "", "",
            "", "",
            "", "",
            "", "",
            "",
            "", "",
            "",
            "",
            "",
            "",
            "",
            "",
            "", "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "", "",
            "", "",
            "",
            "", "",
            "",
            "",
            "",
            "",
            "",
            "",
            "", "",
            "",
            "", "",
            "", "",
            "", "",
            "",
            "",
            "",
            "",
            "",
            "",
            "", "", "",
            "", "", "", "",
            "", "",
            "",
            "", "", "",
            "", "", "",
            "", "", "", "",
            "", "", "",
            "", "", "",
            "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "", "",
            "", "", "",
            "", "", "",
            "", "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "", "",
            "", ""};
        // Must be assigned before any IF is constructed, since the constructor passes it to the
        // superclass.
        resourceId = I();
        // Created last, but still before getResources can run. If it were null, the synchronized
        // statement would throw NullPointerException.
        localizedCache = new FB(4);
    }
}
