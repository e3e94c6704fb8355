com.dralelor.component.foundation.pipelet.common.SetDictionaryValue
