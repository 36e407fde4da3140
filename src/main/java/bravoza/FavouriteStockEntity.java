package bravoza;

import app.fennerel.auth.User;

import velvazo.Stock;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;

import lombok.Getter;
import lombok.NoArgsConstructor;

@Entity
@NamedQuery(name = "FavouriteStockEntity.findFavouritesByUser",
        query = "SELECT f FROM FavouriteStockEntity f WHERE f.user.userid = :userid")
@Getter
@NoArgsConstructor
public class FavouriteStockEntity {
    @Id
    @GeneratedValue
    int id;
    @ManyToOne
    User user;
    @ManyToOne
    Stock stock;

    public FavouriteStockEntity(User user, Stock stock) {
        this.user = user;
        this.stock = stock;
    }
}
