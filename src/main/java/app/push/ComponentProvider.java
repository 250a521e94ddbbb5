package app.push;

/**
 * コンポーネント提供機能のインターフェース
 */
public interface ComponentProvider {
    /**
     * コンポーネント提供メソッドの仕様
     * @return コンポーネントオブジェクト
     */
    public AppComponent getComponent();
}
