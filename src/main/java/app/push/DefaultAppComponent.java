package app.push;

/**
 * AppComponentのデフォルト実装
 */
public class DefaultAppComponent implements AppComponent {

}
