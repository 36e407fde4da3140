package velvazo;

import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@NamedQueries({
    @NamedQuery(name = "Stock.findAllStocks", query = "SELECT s FROM Stock s"),
    @NamedQuery(name = "Stock.findByTag", query = "SELECT s FROM Stock s WHERE s.stockTag = :stockTag"),
    @NamedQuery(name = "Stock.findByName", query = "SELECT s FROM Stock s WHERE s.name = :stockName")
})
@Getter
@NoArgsConstructor
public class Stock {
    @Id
    String stockId;
    String stockTag;
    @Setter
    String name;
    String market;
    @Setter
    LocalDateTime lastChecked = LocalDateTime.now();

    public Stock(String stockId, String stockTag, String name, String market) {
        this.stockId = stockId;
        this.stockTag = stockTag;
        this.name = name;
        this.market = market;
    }
}
