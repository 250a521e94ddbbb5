package app.push;

/**
 * アプリのコンポーネント（ComponentProviderが提供し、nullでなければトークン登録を行う）
 */
public interface AppComponent {
}
